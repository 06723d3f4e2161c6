/*
 * Stand-in for the native protector library ("library") that
 * com.ayoubfletcher.protector.Holder loads: the real one is not available. Its init does nothing.
 * build/prepare.sh compiles it into target/native/liblibrary.so.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_ayoubfletcher_protector_Holder_init(JNIEnv *env, jobject self, jobject context) {
    (void) env; (void) self; (void) context;
}
