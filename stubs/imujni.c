/*
 * Stand-in for imujni, the native driver of the IMU device, which these machines lack.
 * It replays readings from the text file that the environment variable IMU_REPLAY_FILE names,
 * one reading a line: "ax ay az gx gy gz". The accelerometer and the gyroscope share the file:
 * getDataAcc reads the next line, getDataGyro returns the gyroscope part of that same line.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <unistd.h>

/* The device's sample period: a read waits this long, as the device does for its next reading. */
#define SAMPLE_PERIOD_US 10000

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static FILE *file;
static float reading[6];
static int has_reading;

static jint open_file(void) {
    pthread_mutex_lock(&lock);
    if (file == NULL) {
        const char *path = getenv("IMU_REPLAY_FILE");
        file = path == NULL ? NULL : fopen(path, "r");
        has_reading = 0;
    }
    jint ret = file == NULL ? -1 : 0;
    pthread_mutex_unlock(&lock);
    return ret;
}

static jint close_file(void) {
    pthread_mutex_lock(&lock);
    if (file != NULL) {
        fclose(file);
        file = NULL;
    }
    has_reading = 0;
    pthread_mutex_unlock(&lock);
    return 0;
}

static jobject new_imu_data(JNIEnv *env, const float *xyz) {
    jclass cls = (*env)->FindClass(env, "com/yw/imu/ImuData");
    jobject data = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    (*env)->SetFloatField(env, data, (*env)->GetFieldID(env, cls, "x", "F"), xyz[0]);
    (*env)->SetFloatField(env, data, (*env)->GetFieldID(env, cls, "y", "F"), xyz[1]);
    (*env)->SetFloatField(env, data, (*env)->GetFieldID(env, cls, "z", "F"), xyz[2]);
    return data;
}

JNIEXPORT jint JNICALL Java_com_yw_imu_ImuNative_enableAcc(JNIEnv *env, jobject obj) { return 0; }
JNIEXPORT jint JNICALL Java_com_yw_imu_ImuNative_disableAcc(JNIEnv *env, jobject obj) { return 0; }
JNIEXPORT jint JNICALL Java_com_yw_imu_ImuNative_enableGyro(JNIEnv *env, jobject obj) { return 0; }
JNIEXPORT jint JNICALL Java_com_yw_imu_ImuNative_disableGyro(JNIEnv *env, jobject obj) { return 0; }
JNIEXPORT jint JNICALL Java_com_yw_imu_ImuNative_openAcc(JNIEnv *env, jobject obj) { return open_file(); }
JNIEXPORT jint JNICALL Java_com_yw_imu_ImuNative_openGyro(JNIEnv *env, jobject obj) { return open_file(); }
JNIEXPORT jint JNICALL Java_com_yw_imu_ImuNative_closeAcc(JNIEnv *env, jobject obj) { return close_file(); }
JNIEXPORT jint JNICALL Java_com_yw_imu_ImuNative_closeGyro(JNIEnv *env, jobject obj) { return close_file(); }

JNIEXPORT jobject JNICALL Java_com_yw_imu_ImuNative_getDataAcc(JNIEnv *env, jobject obj) {
    usleep(SAMPLE_PERIOD_US);
    float xyz[3];
    pthread_mutex_lock(&lock);
    has_reading = file != NULL && fscanf(file, "%f %f %f %f %f %f", &reading[0], &reading[1],
            &reading[2], &reading[3], &reading[4], &reading[5]) == 6;
    xyz[0] = reading[0], xyz[1] = reading[1], xyz[2] = reading[2];
    int found = has_reading;
    pthread_mutex_unlock(&lock);
    return found ? new_imu_data(env, xyz) : NULL;
}

JNIEXPORT jobject JNICALL Java_com_yw_imu_ImuNative_getDataGyro(JNIEnv *env, jobject obj) {
    float xyz[3];
    pthread_mutex_lock(&lock);
    xyz[0] = reading[3], xyz[1] = reading[4], xyz[2] = reading[5];
    int found = has_reading;
    pthread_mutex_unlock(&lock);
    return found ? new_imu_data(env, xyz) : NULL;
}
