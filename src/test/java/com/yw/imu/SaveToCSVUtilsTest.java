/*
 * Checks that each save call appends one timestamped row to a CSV file holding the first three
 * values of the array.
 */
package com.yw.imu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class SaveToCSVUtilsTest {
    @Test
    public void appendsOneRowPerCall() throws Exception {
        // A relative path, resolved against the test's working directory.
        File output = new File("sdcard/sensor_output.csv");
        output.getParentFile().mkdirs();
        // Rows are appended, so the file is removed first to keep earlier runs out of the count.
        output.delete();
        SaveToCSVUtils.getInstance().saveToCSV(new float[] {1.5f, -2f, 9.8f, 7f});
        SaveToCSVUtils.getInstance().saveToCSV(new float[] {0f, 0f, 0f});

        List<String> rows = Files.readAllLines(output.toPath());
        assertEquals(2, rows.size());
        // The fourth value, 7, does not appear: the row ends at the third, and the timestamp
        // carries milliseconds after a colon.
        assertTrue(rows.get(0), rows.get(0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d:\\d{3},1.5,-2.0,9.8"));
        assertTrue(rows.get(1), rows.get(1).endsWith(",0.0,0.0,0.0"));
    }
}
