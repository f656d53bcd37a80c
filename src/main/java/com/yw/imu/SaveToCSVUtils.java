/*
 * Appends timestamped rows of three values to a CSV file, one row per saveToCSV call, and deletes
 * the file first once it grows past the size limit.
 */
package com.yw.imu;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;

public class SaveToCSVUtils {
    private static volatile SaveToCSVUtils singleton;
    public static SaveToCSVUtils getInstance() {
        if (singleton == null) {
            synchronized (SaveToCSVUtils.class) {
                if (singleton == null) {
                    singleton = new SaveToCSVUtils();
                }
            }
        }
        return singleton;
    }

    /**
     * 400 * 1024 * 1024 = 419,430,400 bytes, which still fits in int arithmetic.
     */
    private static final long FILE_SIZE_LIMIT = 400 * 1024 * 1024;

    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.getDefault());
    /**
     * Relative path, resolved against the process working directory.
     */
    File outputFile = new File("sdcard/sensor_output.csv");
    public void saveToCSV(float[] values) {
        if (outputFile.exists() && outputFile.length() > FILE_SIZE_LIMIT) {
            outputFile.delete();
        }
        // Reopens and closes the file on every call; IO errors are printed and swallowed, so a
        // failed write loses that row.
        try (FileWriter writer = new FileWriter(outputFile, true); // 以追加模式打开文件
             CSVPrinter csvPrinter = new CSVPrinter(writer, CSVFormat.DEFAULT)) {
            Date currentDate = new Date();
            csvPrinter.printRecord(sdf.format(currentDate), values[0], values[1], values[2]);
            csvPrinter.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
