/*
 * Stand-in for the game engine, librugbyleague17.so, which this repo does not hold: every native
 * method of the Java side prints one line "engine: <name without native> <arguments>" through
 * Java's System.out, and does nothing else.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *format, ...) {
	char line[1024] = "engine: ";
	va_list args;
	va_start(args, format);
	vsnprintf(line + 8, sizeof line - 8, format, args);
	va_end(args);
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jobject out = (*env)->GetStaticObjectField(env, system,
		(*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
	jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

/* Prints "<name> <text><rest>", text being the Java string. */
static void say_string(JNIEnv *env, const char *name, jstring text, const char *rest) {
	const char *chars = text ? (*env)->GetStringUTFChars(env, text, NULL) : "null";
	say(env, "%s %s%s", name, chars, rest);
	if (text) {
		(*env)->ReleaseStringUTFChars(env, text, chars);
	}
}

#define FN(cls, name) JNIEXPORT void JNICALL Java_com_elritia_phoenix_##cls##_native##name
#define NOARGS(cls, name) FN(cls, name)(JNIEnv *env, jobject self) { say(env, #name); }
#define STRING(cls, name) FN(cls, name)(JNIEnv *env, jobject self, jstring s) { say_string(env, #name, s, ""); }
#define BOOL(b) ((b) ? "true" : "false")

NOARGS(DCCore, SurfaceCreated)
FN(DCCore, SurfaceChanged)(JNIEnv *env, jobject self, jint w, jint h) { say(env, "SurfaceChanged %d %d", w, h); }
FN(DCCore, Update)(JNIEnv *env, jobject self, jfloat seconds) { say(env, "Update %f", seconds); }
NOARGS(DCCore, Pause)
NOARGS(DCCore, Resume)
NOARGS(DCCore, Destroy)
FN(DCCore, ClearError)(JNIEnv *env, jobject self, jint slot) { say(env, "ClearError %d", slot); }
FN(DCCore, RaiseError)(JNIEnv *env, jobject self, jint slot, jstring message) {
	char name[32];
	snprintf(name, sizeof name, "RaiseError %d", slot);
	say_string(env, name, message, "");
}

FN(DCFile, RegisterPackFile)(JNIEnv *env, jobject self, jstring path, jboolean flag) {
	say_string(env, "RegisterPackFile", path, flag ? " true" : " false");
}

FN(DCInput, Touch)(JNIEnv *env, jobject self, jint action, jint id, jfloat x, jfloat y) {
	say(env, "Touch %d %d %g %g", action, id, x, y);
}

NOARGS(PhoenixVideoView, StartVideo)
FN(PhoenixVideoView, EndVideo)(JNIEnv *env, jobject self, jboolean completed) { say(env, "EndVideo %s", BOOL(completed)); }

NOARGS(ads_ChartboostProvider, InitForInterstitial)
NOARGS(ads_ChartboostProvider, InitForVideo)
STRING(ads_ChartboostProvider, CachedInterstitial)
STRING(ads_ChartboostProvider, ClickedInterstitial)
STRING(ads_ChartboostProvider, ClosedInterstitial)
STRING(ads_ChartboostProvider, DismissedInterstitial)
STRING(ads_ChartboostProvider, ShowedInterstitial)
STRING(ads_ChartboostProvider, FailedLoadInterstitial)
STRING(ads_ChartboostProvider, CachedVideo)
STRING(ads_ChartboostProvider, ClickedVideo)
STRING(ads_ChartboostProvider, ClosedVideo)
STRING(ads_ChartboostProvider, DismissedVideo)
STRING(ads_ChartboostProvider, ShowedVideo)
STRING(ads_ChartboostProvider, FailedLoadVideo)
STRING(ads_ChartboostProvider, StartVideo)
FN(ads_ChartboostProvider, CompletedVideo)(JNIEnv *env, jobject self, jstring location, jint reward) {
	char rest[32];
	snprintf(rest, sizeof rest, " %d", reward);
	say_string(env, "CompletedVideo", location, rest);
}

NOARGS(ads_UnityProvider, InitForVideo)
STRING(ads_UnityProvider, CachedVideo)
STRING(ads_UnityProvider, FailedCacheVideo)
STRING(ads_UnityProvider, ClosedVideo)
STRING(ads_UnityProvider, StartVideo)
STRING(ads_UnityProvider, CompletedVideo)
