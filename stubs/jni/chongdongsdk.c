/*
 * Stand-in for the native library chongdongsdk behind com.dortaren.http.NativeNetUtil
 * (packet framing of the call-record upload). Packet: byte 0 type, byte 1 zero,
 * bytes 2-3 body length big-endian, then the body = from + to + data. No cipher:
 * the session key is accepted and not used.
 */
#include <jni.h>

static void throw_arg(JNIEnv *env, const char *msg)
{
	jclass c = (*env)->FindClass(env, "java/lang/IllegalArgumentException");
	if (c != NULL)
		(*env)->ThrowNew(env, c, msg);
}

static jsize len_of(JNIEnv *env, jbyteArray a)
{
	return a == NULL ? 0 : (*env)->GetArrayLength(env, a);
}

/* copies a into out at *pos */
static void put(JNIEnv *env, jbyteArray out, jsize *pos, jbyteArray a)
{
	jsize n = len_of(env, a);
	jbyte *p;
	if (n == 0)
		return;
	p = (*env)->GetByteArrayElements(env, a, NULL);
	if (p == NULL)
		return;
	(*env)->SetByteArrayRegion(env, out, *pos, n, p);
	(*env)->ReleaseByteArrayElements(env, a, p, JNI_ABORT);
	*pos += n;
}

JNIEXPORT jbyteArray JNICALL Java_com_dortaren_http_NativeNetUtil_PackDataPacket(JNIEnv *env,
		jobject self, jint type, jbyteArray from, jbyteArray to, jbyteArray data, jstring key)
{
	long body = (long) len_of(env, from) + len_of(env, to) + len_of(env, data);
	jbyte head[4];
	jbyteArray out;
	jsize pos = 4;
	(void) self;
	(void) key;
	if (body > 0xFFFF) {
		throw_arg(env, "packet body longer than 65535 bytes");
		return NULL;
	}
	out = (*env)->NewByteArray(env, (jsize) (4 + body));
	if (out == NULL)
		return NULL;
	head[0] = (jbyte) (type & 0xFF);
	head[1] = 0;
	head[2] = (jbyte) ((body >> 8) & 0xFF);
	head[3] = (jbyte) (body & 0xFF);
	(*env)->SetByteArrayRegion(env, out, 0, 4, head);
	put(env, out, &pos, from);
	put(env, out, &pos, to);
	put(env, out, &pos, data);
	if ((*env)->ExceptionCheck(env))
		return NULL;
	return out;
}

JNIEXPORT jstring JNICALL Java_com_dortaren_http_NativeNetUtil_UnPackDataPacket(JNIEnv *env,
		jobject self, jbyteArray packet)
{
	jsize n = len_of(env, packet);
	jbyte head[4];
	jsize body;
	jbyteArray bytes;
	jclass strClass;
	jmethodID ctor;
	jbyte *p;
	(void) self;
	if (n < 4) {
		throw_arg(env, "packet shorter than its header");
		return NULL;
	}
	(*env)->GetByteArrayRegion(env, packet, 0, 4, head);
	body = ((head[2] & 0xFF) << 8) | (head[3] & 0xFF);
	if (body > n - 4) {
		throw_arg(env, "packet shorter than its length field");
		return NULL;
	}
	bytes = (*env)->NewByteArray(env, body);
	if (bytes == NULL)
		return NULL;
	if (body > 0) {
		p = (*env)->GetByteArrayElements(env, packet, NULL);
		if (p == NULL)
			return NULL;
		(*env)->SetByteArrayRegion(env, bytes, 0, body, p + 4);
		(*env)->ReleaseByteArrayElements(env, packet, p, JNI_ABORT);
	}
	strClass = (*env)->FindClass(env, "java/lang/String");
	if (strClass == NULL)
		return NULL;
	ctor = (*env)->GetMethodID(env, strClass, "<init>", "([BLjava/lang/String;)V");
	if (ctor == NULL)
		return NULL;
	return (jstring) (*env)->NewObject(env, strClass, ctor, bytes, (*env)->NewStringUTF(env, "UTF-8"));
}
