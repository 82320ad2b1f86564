/*
 * cconvjni本地库的替身(stand-in)：真正的cconvjni动态库无法获得，本文件与CConvJni.java代替它。
 * 每个JNI函数对应com.mellato.cmntools.util.JniFuncs的一个native方法，把参数原样交给
 * cconvjni.CConvJni中同名同签名的静态方法并返回其结果；那里抛出的异常原样传给Java调用者。
 */
#include <jni.h>

#define S "Ljava/lang/String;"
#define FN(name) JNICALL Java_com_mellato_cmntools_util_JniFuncs_##name

/* 找到cconvjni.CConvJni中的静态方法name(签名sig)并以kind类型调用，找不到时返回0(异常已挂起) */
#define FORWARD(kind, name, sig, ...) \
	jclass cls = (*env)->FindClass(env, "cconvjni/CConvJni"); \
	jmethodID mid = cls ? (*env)->GetStaticMethodID(env, cls, name, sig) : NULL; \
	if (mid == NULL) \
		return 0; \
	return (*env)->CallStatic##kind##Method(env, cls, mid, __VA_ARGS__);

JNIEXPORT jstring FN(newString)(JNIEnv *env, jclass c, jbyteArray b, jint off, jint len, jstring cs, jstring opts) {
	FORWARD(Object, "newString", "([BII" S S ")" S, b, off, len, cs, opts)
}

JNIEXPORT jbyteArray FN(getBytesOfString)(JNIEnv *env, jclass c, jstring s, jstring cs, jstring opts) {
	FORWARD(Object, "getBytesOfString", "(" S S S ")[B", s, cs, opts)
}

JNIEXPORT jboolean FN(includeHz)(JNIEnv *env, jclass c, jstring s) {
	FORWARD(Boolean, "includeHz", "(" S ")Z", s)
}

JNIEXPORT jboolean FN(isRareChar)(JNIEnv *env, jclass c, jint cp, jstring opt) {
	FORWARD(Boolean, "isRareChar", "(I" S ")Z", cp, opt)
}

JNIEXPORT jint FN(getFUC4PUA)(JNIEnv *env, jclass c, jint cp) {
	FORWARD(Int, "getFUC4PUA", "(I)I", cp)
}

JNIEXPORT jstring FN(getPUAs4FUC)(JNIEnv *env, jclass c, jint cp) {
	FORWARD(Object, "getPUAs4FUC", "(I)" S, cp)
}

JNIEXPORT jstring FN(getErrCodeText)(JNIEnv *env, jclass c, jint code) {
	FORWARD(Object, "getErrCodeText", "(I)" S, code)
}

JNIEXPORT jint FN(bufConv__Ljava_lang_String_2_3BIILjava_lang_String_2_3BIILjava_lang_String_2)(JNIEnv *env,
		jclass c, jstring src, jbyteArray in, jint inOff, jint inLen, jstring dst, jbyteArray out, jint outOff,
		jint outSize, jstring opts) {
	FORWARD(Int, "bufConv", "(" S "[BII" S "[BII" S ")I", src, in, inOff, inLen, dst, out, outOff, outSize, opts)
}

JNIEXPORT jbyteArray FN(bufConv__Ljava_lang_String_2_3BIILjava_lang_String_2Ljava_lang_String_2)(JNIEnv *env,
		jclass c, jstring src, jbyteArray in, jint inOff, jint inLen, jstring dst, jstring opts) {
	FORWARD(Object, "bufConv", "(" S "[BII" S S ")[B", src, in, inOff, inLen, dst, opts)
}

JNIEXPORT jint FN(txtFileConv)(JNIEnv *env, jclass c, jstring fromCs, jstring fromFile, jint fromMax, jstring toCs,
		jstring toFile, jint toMax, jstring ccOpts, jstring fcOpts, jstring sysId, jstring uuid, jstring logFile,
		jint logLevel) {
	FORWARD(Int, "txtFileConv", "(" S S "I" S S "I" S S S S S "I)I", fromCs, fromFile, fromMax, toCs, toFile, toMax,
			ccOpts, fcOpts, sysId, uuid, logFile, logLevel)
}

JNIEXPORT jbyteArray FN(stringToAS400FieldBytes)(JNIEnv *env, jclass c, jstring s, jchar type, jint ccsid,
		jint fldLen, jint fldDec, jint fldBytes, jstring opts) {
	FORWARD(Object, "stringToAS400FieldBytes", "(" S "CIIII" S ")[B", s, type, ccsid, fldLen, fldDec, fldBytes, opts)
}

JNIEXPORT jstring FN(as400FieldBytesToString)(JNIEnv *env, jclass c, jbyteArray b, jint off, jchar type, jint ccsid,
		jint fldLen, jint fldDec, jint fldBytes, jstring opts) {
	FORWARD(Object, "as400FieldBytesToString", "([BICIIII" S ")" S, b, off, type, ccsid, fldLen, fldDec, fldBytes,
			opts)
}

JNIEXPORT jint FN(gb18030toUTF8)(JNIEnv *env, jclass c, jbyteArray in, jint inLen, jbyteArray out, jint outSize,
		jstring opt) {
	FORWARD(Int, "gb18030toUTF8", "([BI[BI" S ")I", in, inLen, out, outSize, opt)
}

JNIEXPORT jstring FN(gb18030toString)(JNIEnv *env, jclass c, jbyteArray in, jint inLen, jstring opt) {
	FORWARD(Object, "gb18030toString", "([BI" S ")" S, in, inLen, opt)
}

JNIEXPORT jint FN(utf8toGB18030)(JNIEnv *env, jclass c, jbyteArray in, jint inLen, jbyteArray out, jint outSize,
		jstring opt) {
	FORWARD(Int, "utf8toGB18030", "([BI[BI" S ")I", in, inLen, out, outSize, opt)
}

JNIEXPORT jint FN(stringtoGB18030)(JNIEnv *env, jclass c, jstring s, jbyteArray out, jint outSize, jstring opt) {
	FORWARD(Int, "stringtoGB18030", "(" S "[BI" S ")I", s, out, outSize, opt)
}

JNIEXPORT jstring FN(fmtCENameStr__Ljava_lang_String_2Ljava_lang_String_2)(JNIEnv *env, jclass c, jstring s,
		jstring lang) {
	FORWARD(Object, "fmtCENameStr", "(" S S ")" S, s, lang)
}

JNIEXPORT jint FN(fmtCENameStr___3BLjava_lang_String_2_3BILjava_lang_String_2)(JNIEnv *env, jclass c,
		jbyteArray in, jstring cs, jbyteArray out, jint outSize, jstring opt) {
	FORWARD(Int, "fmtCENameStr", "([B" S "[BI" S ")I", in, cs, out, outSize, opt)
}
