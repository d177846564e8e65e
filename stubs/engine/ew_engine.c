/*
 * Stand-in for the native eMBMS engine, which is not rebuilt here. Built three times:
 *  -DEW_SERVER  libEweMBMSServerJNI.so   (EmbmsServerJNI: startServer, stopServer, updateAvailable)
 *  -DEW_AL      libEwEMBMSAL.so          (EmbmsALJNI callbacks from the modem abstraction layer)
 *  (neither)    libEwOSAL_MobileConnection.so, which only has to load.
 * It does no broadcast work: it logs what reaches it through android.util.Log under the tag
 * "EwEngine", so a run or a test reads what the engine was handed.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

#define ENGINE_TAG "EwEngine"

#if defined(EW_SERVER) || defined(EW_AL)
static void engine_log(JNIEnv *env, const char *fmt, ...)
{
    char line[1024];
    va_list args;
    va_start(args, fmt);
    vsnprintf(line, sizeof line, fmt, args);
    va_end(args);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    if (log == NULL) {
        (*env)->ExceptionClear(env);
        fprintf(stderr, "%s: %s\n", ENGINE_TAG, line);
        return;
    }
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, ENGINE_TAG);
    jstring text = (*env)->NewStringUTF(env, line);
    (*env)->CallStaticIntMethod(env, log, info, tag, text);
    (*env)->DeleteLocalRef(env, text);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, log);
}
#endif

#ifdef EW_SERVER
static int engine_started = 0;

/* Calls a String getter of ServerParameters; the caller releases the result with release_string. */
static const char *get_string(JNIEnv *env, jobject obj, const char *getter, jstring *holder)
{
    jclass cls = (*env)->GetObjectClass(env, obj);
    jmethodID mid = (*env)->GetMethodID(env, cls, getter, "()Ljava/lang/String;");
    *holder = (jstring) (*env)->CallObjectMethod(env, obj, mid);
    return *holder == NULL ? NULL : (*env)->GetStringUTFChars(env, *holder, NULL);
}

static void release_string(JNIEnv *env, jstring holder, const char *chars)
{
    if (chars != NULL) {
        (*env)->ReleaseStringUTFChars(env, holder, chars);
    }
}

static void log_buffer(JNIEnv *env, const char *name, jstring holder)
{
    if (holder == NULL) {
        engine_log(env, "startServer: %s is null", name);
    } else {
        engine_log(env, "startServer: %s length=%d", name, (int) (*env)->GetStringUTFLength(env, holder));
    }
}

JNIEXPORT jint JNICALL
Java_com_galtenex_embmsserver_jni_EmbmsServerJNI_startServer(JNIEnv *env, jobject self, jobject params)
{
    jstring workdir_s, device_s, msp_s, dyn_s;
    const char *workdir = get_string(env, params, "getWorkDir", &workdir_s);
    const char *device = get_string(env, params, "getDeviceId", &device_s);
    get_string(env, params, "getMSPConfiguration", &msp_s);
    get_string(env, params, "getDynamicConfBuffer", &dyn_s);
    engine_log(env, "startServer: workdir=%s deviceId=%s", workdir ? workdir : "null", device ? device : "null");
    log_buffer(env, "MSP configuration", msp_s);
    log_buffer(env, "dynamic configuration", dyn_s);
    release_string(env, workdir_s, workdir);
    release_string(env, device_s, device);
    engine_started = 1;
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_galtenex_embmsserver_jni_EmbmsServerJNI_stopServer(JNIEnv *env, jobject self)
{
    int result = engine_started ? 0 : 35;
    engine_started = 0;
    engine_log(env, "stopServer returns %d", result);
    return result;
}

JNIEXPORT jint JNICALL
Java_com_galtenex_embmsserver_jni_EmbmsServerJNI_updateAvailable(JNIEnv *env, jobject self, jstring package, jstring version)
{
    const char *p = package ? (*env)->GetStringUTFChars(env, package, NULL) : NULL;
    const char *v = version ? (*env)->GetStringUTFChars(env, version, NULL) : NULL;
    engine_log(env, "updateAvailable: package=%s version=%s", p ? p : "null", v ? v : "null");
    release_string(env, package, p);
    release_string(env, version, v);
    return 0;
}
#endif

#ifdef EW_AL
static void log_int_array(JNIEnv *env, const char *callback, const char *name, jintArray array)
{
    if (array == NULL) {
        engine_log(env, "%s: %s=null", callback, name);
        return;
    }
    jsize n = (*env)->GetArrayLength(env, array);
    jint *values = (*env)->GetIntArrayElements(env, array, NULL);
    for (jsize i = 0; i < n; i++) {
        engine_log(env, "%s: %s[%d]=%d", callback, name, (int) i, (int) values[i]);
    }
    (*env)->ReleaseIntArrayElements(env, array, values, JNI_ABORT);
}

JNIEXPORT void JNICALL
Java_com_galtenex_modem_EmbmsALJNI_cellGlobalIdCallback(JNIEnv *env, jclass cls, jlong status, jlong mcc, jlong mnc, jlong cellId)
{
    engine_log(env, "cellGlobalIdCallback: status=%lld mcc=%lld mnc=%lld cellId=%lld",
               (long long) status, (long long) mcc, (long long) mnc, (long long) cellId);
}

JNIEXPORT void JNICALL
Java_com_galtenex_modem_EmbmsALJNI_serviceAreaListUpdatedCallback(JNIEnv *env, jclass cls, jint count, jintArray sais)
{
    engine_log(env, "serviceAreaListUpdatedCallback: count=%d", (int) count);
    log_int_array(env, "serviceAreaListUpdatedCallback", "sai", sais);
}

JNIEXPORT void JNICALL
Java_com_galtenex_modem_EmbmsALJNI_sessionListUpdatedCallback(JNIEnv *env, jclass cls, jint count, jbyteArray tmgis, jintArray status)
{
    engine_log(env, "sessionListUpdatedCallback: count=%d", (int) count);
    if (tmgis != NULL) {
        jsize n = (*env)->GetArrayLength(env, tmgis);
        jbyte *bytes = (*env)->GetByteArrayElements(env, tmgis, NULL);
        for (jsize i = 0; i < n; i++) {
            engine_log(env, "sessionListUpdatedCallback: tmgi[%d]=%02x", (int) i, (unsigned char) bytes[i]);
        }
        (*env)->ReleaseByteArrayElements(env, tmgis, bytes, JNI_ABORT);
    }
    log_int_array(env, "sessionListUpdatedCallback", "status", status);
}

JNIEXPORT void JNICALL
Java_com_galtenex_modem_EmbmsALJNI_coverageCallback(JNIEnv *env, jclass cls, jint coverage)
{
    engine_log(env, "coverageCallback: coverage=%d", (int) coverage);
}

JNIEXPORT void JNICALL
Java_com_galtenex_modem_EmbmsALJNI_signalInformationCallback(JNIEnv *env, jclass cls, jint state, jintArray types, jintArray values, jdoubleArray exact)
{
    engine_log(env, "signalInformationCallback: state=%d", (int) state);
    log_int_array(env, "signalInformationCallback", "siType", types);
    log_int_array(env, "signalInformationCallback", "siValue", values);
    if (exact != NULL) {
        jsize n = (*env)->GetArrayLength(env, exact);
        jdouble *d = (*env)->GetDoubleArrayElements(env, exact, NULL);
        for (jsize i = 0; i < n; i++) {
            engine_log(env, "signalInformationCallback: exactVal[%d]=%.2f", (int) i, d[i]);
        }
        (*env)->ReleaseDoubleArrayElements(env, exact, d, JNI_ABORT);
    }
}

JNIEXPORT void JNICALL
Java_com_galtenex_modem_EmbmsALJNI_bssiCallback(JNIEnv *env, jclass cls, jlong bssi)
{
    engine_log(env, "bssiCallback: bssi_dbm=%lld", (long long) bssi);
}

JNIEXPORT void JNICALL
Java_com_galtenex_modem_EmbmsALJNI_modemStatusCallback(JNIEnv *env, jclass cls, jint status)
{
    engine_log(env, "modemStatusCallback: status=%d", (int) status);
}

JNIEXPORT void JNICALL
Java_com_galtenex_modem_EmbmsALJNI_modemInterfaceCallback(JNIEnv *env, jclass cls, jstring name, jint delay)
{
    const char *n = name ? (*env)->GetStringUTFChars(env, name, NULL) : NULL;
    engine_log(env, "modemInterfaceCallback: deviceName=%s disableDelayInSec=%d", n ? n : "null", (int) delay);
    if (n != NULL) {
        (*env)->ReleaseStringUTFChars(env, name, n);
    }
}
#endif
