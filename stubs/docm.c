/*
 * Stand-in for the game's native library "docm", which DOCMUtil loads. The real one hides the
 * expansion file server's address and login and restores a key; none of that is here. getuser,
 * getpath and getpass return the JVM system properties docm.user, docm.path and docm.pass ("" when
 * unset), so that a run points the download at a server of its choice; get holds no key and
 * returns the bytes it is given.
 */
#include <jni.h>

static jstring setting(JNIEnv *env, const char *name)
{
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
		"(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
	return (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty,
		(*env)->NewStringUTF(env, name), (*env)->NewStringUTF(env, ""));
}

JNIEXPORT jstring JNICALL Java_com_calvotor_docm_DOCMUtil_getuser(JNIEnv *env, jclass cls)
{
	return setting(env, "docm.user");
}

JNIEXPORT jstring JNICALL Java_com_calvotor_docm_DOCMUtil_getpath(JNIEnv *env, jclass cls)
{
	return setting(env, "docm.path");
}

JNIEXPORT jstring JNICALL Java_com_calvotor_docm_DOCMUtil_getpass(JNIEnv *env, jclass cls)
{
	return setting(env, "docm.pass");
}

JNIEXPORT jbyteArray JNICALL Java_com_calvotor_docm_DOCMUtil_get(JNIEnv *env, jclass cls, jbyteArray seed)
{
	return seed;
}
