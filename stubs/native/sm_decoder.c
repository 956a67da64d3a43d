/*
 * Stand-in for the maker's native library "sm_decoder" that com.sm.avid.decode.AvidDecode loads.
 * initWithContext does nothing; encodeTextForString and decodeTextForString return the text they
 * are given (the content, or the name when no content is passed, as TrackingHelper does), so the
 * local stand-in server reads tracking bodies as plain URL-encoded queries. It decodes nothing.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_sm_avid_decode_AvidDecode_initWithContext(JNIEnv *env, jclass cls, jobject context) {
}

JNIEXPORT jstring JNICALL Java_com_sm_avid_decode_AvidDecode_decodeTextForString(JNIEnv *env, jclass cls, jstring name, jstring content) {
    return content != NULL ? content : name;
}

JNIEXPORT jstring JNICALL Java_com_sm_avid_decode_AvidDecode_encodeTextForString(JNIEnv *env, jclass cls, jstring name, jstring content) {
    return content != NULL ? content : name;
}
