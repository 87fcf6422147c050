/*
 * Stand-in for the game's native code (libgame.so): the C++ game is not here. Each native method
 * that the Java side calls logs its name and arguments with android.util.Log under the tag "game"
 * and does nothing else.
 */
#include <jni.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *line) {
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "game"), (*env)->NewStringUTF(env, line));
}

static const char *text(JNIEnv *env, jstring s, char *buf, size_t size) {
	if (s == NULL)
		return "null";
	const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(buf, size, "%s", chars);
	(*env)->ReleaseStringUTFChars(env, s, chars);
	return buf;
}

JNIEXPORT void JNICALL Java_com_nordadex_td_DemolitionCrush_nativeForceExit(JNIEnv *env, jclass cls) {
	say(env, "nativeForceExit");
}

JNIEXPORT void JNICALL Java_org_cocos2dx_plugin_IAPWrapper_nativeOnPayResult(JNIEnv *env, jclass cls, jstring className, jint ret, jstring msg) {
	char name[256], message[256], line[600];
	snprintf(line, sizeof line, "nativeOnPayResult %s %d %s", text(env, className, name, sizeof name), ret, text(env, msg, message, sizeof message));
	say(env, line);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_plugin_IAPWrapper_nativeOnProductsReceived(JNIEnv *env, jclass cls, jstring className, jboolean success) {
	char name[256], line[300];
	snprintf(line, sizeof line, "nativeOnProductsReceived %s %s", text(env, className, name, sizeof name), success ? "true" : "false");
	say(env, line);
}
