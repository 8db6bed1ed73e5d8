/*
 * Stand-in for the sound-wave encoder's native libraries (libAWT_Generator.so, libAwtEncoder.so),
 * which are not served. The build compiles this file into both names. genAudio writes a plain
 * 16-bit mono PCM WAV at filename in which each data byte becomes a short tone whose pitch is
 * the byte's value, and returns 0 on success.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdio.h>

#define RATE 16000
#define SAMPLES_PER_BYTE 800

static void put32(FILE *f, uint32_t v) { fwrite(&v, 4, 1, f); }
static void put16(FILE *f, uint16_t v) { fwrite(&v, 2, 1, f); }

JNIEXPORT jint JNICALL Java_com_alibaba_coin_module_AINetSoundConfig_genAudio(
        JNIEnv *env, jobject self, jstring filename, jbyteArray data) {
    const char *path = (*env)->GetStringUTFChars(env, filename, NULL);
    FILE *f = fopen(path, "wb");
    (*env)->ReleaseStringUTFChars(env, filename, path);
    if (f == NULL) {
        return -1;
    }
    jsize n = (*env)->GetArrayLength(env, data);
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    uint32_t dataSize = (uint32_t) n * SAMPLES_PER_BYTE * 2;
    fwrite("RIFF", 1, 4, f); put32(f, 36 + dataSize); fwrite("WAVEfmt ", 1, 8, f);
    put32(f, 16); put16(f, 1); put16(f, 1); put32(f, RATE); put32(f, RATE * 2); put16(f, 2); put16(f, 16);
    fwrite("data", 1, 4, f); put32(f, dataSize);
    for (jsize i = 0; i < n; i++) {
        double freq = 1000.0 + 20.0 * (uint8_t) bytes[i];
        for (int s = 0; s < SAMPLES_PER_BYTE; s++) {
            put16(f, (uint16_t) (int16_t) (8000 * sin(2 * M_PI * freq * s / RATE)));
        }
    }
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    return fclose(f) == 0 ? 0 : -1;
}
