/*
 * Stand-in for the engine's native side (libDragonSlayer.so): the five SDK callbacks that SdkJniHelper
 * declares, each logging its name and arguments through android.util.Log (tag "Engine") so that runs and
 * tests see what the engine received, and Device.getUpdateString, the engine's status text.
 * ENGINE_VERSION is set by the Makefile: one build goes into the APK, a newer one is served as the update.
 */
#include <jni.h>
#include <stdio.h>

static void logCall(JNIEnv *env, const char *name, jstring a, jstring b, jstring c) {
    jstring args[] = {a, b, c};
    char line[1024];
    int len = snprintf(line, sizeof line, "%s(", name);
    for (int i = 0; i < 3 && args[i]; i++) {
        const char *s = (*env)->GetStringUTFChars(env, args[i], NULL);
        len += snprintf(line + len, sizeof line - len, "%s\"%s\"", i ? ", " : "", s);
        (*env)->ReleaseStringUTFChars(env, args[i], s);
        if (len >= (int) sizeof line) break;
    }
    if (len < (int) sizeof line - 1) snprintf(line + len, sizeof line - len, ")");
    jclass log = (*env)->FindClass(env, "android/util/Log");
    if (!log) return;
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "Engine"), (*env)->NewStringUTF(env, line));
}

#define CALLBACK2(name) JNIEXPORT void JNICALL Java_org_cocos2dx_DragonSlayer_SdkJniHelper_##name( \
        JNIEnv *env, jclass cls, jstring a, jstring b) { logCall(env, #name, a, b, NULL); }

CALLBACK2(initCallBack)
CALLBACK2(exitCallBack)
CALLBACK2(logoutCallBack)
CALLBACK2(payCallBack)

JNIEXPORT void JNICALL Java_org_cocos2dx_DragonSlayer_SdkJniHelper_loginCallBack(
        JNIEnv *env, jclass cls, jstring uid, jstring userName, jstring sid) {
    logCall(env, "loginCallBack", uid, userName, sid);
}

JNIEXPORT jstring JNICALL Java_org_cocos2dx_DragonSlayer_Device_getUpdateString(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "DragonSlayer engine " ENGINE_VERSION);
}
