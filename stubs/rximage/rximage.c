/*
 * Stand-in for the native image library "rximage" (not served) that CloudRecoSurfaceView calls.
 * FindMatchFeatures reduces a camera frame to a feature string: the 64-bit average hash of its
 * luminance plane (the first width*height bytes of an NV21 frame), as 16 hex digits. Each bit is
 * one cell of an 8x8 grid, set when the cell is brighter than the frame's mean.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT jstring JNICALL
Java_com_vallevia_cloud_sdk_CloudRecoSurfaceView_FindMatchFeatures(JNIEnv *env, jobject self,
                                                                   jbyteArray data, jint width, jint height)
{
    double cells[64] = {0}, counts[64] = {0}, mean = 0;
    unsigned long long hash = 0;
    char hex[17];
    jsize length = (*env)->GetArrayLength(env, data);
    if (width < 8 || height < 8 || (long long) width * height > length)
        return (*env)->NewStringUTF(env, "");
    jbyte *pixels = (*env)->GetByteArrayElements(env, data, NULL);
    for (int y = 0; y < height; y++)
        for (int x = 0; x < width; x++)
        {
            int cell = (y * 8 / height) * 8 + x * 8 / width;
            cells[cell] += (unsigned char) pixels[y * width + x];
            counts[cell]++;
        }
    (*env)->ReleaseByteArrayElements(env, data, pixels, JNI_ABORT);
    for (int i = 0; i < 64; i++)
    {
        cells[i] /= counts[i];
        mean += cells[i] / 64;
    }
    for (int i = 0; i < 64; i++)
        if (cells[i] > mean)
            hash |= 1ULL << (63 - i);
    snprintf(hex, sizeof hex, "%016llx", hash);
    return (*env)->NewStringUTF(env, hex);
}
