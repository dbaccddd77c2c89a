/*
 * Stand-in for the native libraries PdfToolsSdk, Pdf2PdfAPI and PdfValidatorAPI, which cannot be
 * had. This one file is built three times under those names. It does no PDF work itself: it binds
 * every native method of every com/obbetra/ class to a libffi closure that boxes the arguments and
 * calls the Java dispatcher standin.Dispatcher.call(Method, Object receiver, Object[] args), then
 * unboxes the result for the native's return type. A Java exception stays pending and is thrown
 * by the native method itself.
 */
#include <ffi.h>
#include <jni.h>
#include <jvmti.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    ffi_cif cif;
    ffi_type **types;
    jobject method;       /* global ref to the java.lang.reflect.Method */
    char ret;             /* JNI type letter of the result */
    char *params;         /* JNI type letters of the parameters */
    int count;
} Binding;

static jclass dispatcher, objectClass;
static jmethodID callMethod;
static jclass boxClass[128];
static jmethodID boxMethod[128], unboxMethod[128];

/* Classes bound by this library, by signature, so that no class is bound twice. */
static char **bound;
static int boundCount, boundCapacity;
static jrawMonitorID lock;

static ffi_type *ffiType(char c) {
    switch (c) {
    case 'Z': return &ffi_type_uint8;
    case 'B': return &ffi_type_sint8;
    case 'C': return &ffi_type_uint16;
    case 'S': return &ffi_type_sint16;
    case 'I': return &ffi_type_sint32;
    case 'J': return &ffi_type_sint64;
    case 'F': return &ffi_type_float;
    case 'D': return &ffi_type_double;
    case 'V': return &ffi_type_void;
    default: return &ffi_type_pointer;
    }
}

/* Reduces a JNI method signature to one letter per parameter ('L' for every reference type). */
static char *parseSignature(const char *sig, char *ret) {
    char *letters = malloc(strlen(sig) + 1);
    int n = 0;
    const char *p = sig + 1;
    while (*p != ')') {
        char c = *p;
        while (*p == '[') p++;
        if (*p == 'L') p = strchr(p, ';');
        p++;
        letters[n++] = c == '[' ? 'L' : c;
    }
    letters[n] = 0;
    *ret = p[1] == '[' ? 'L' : p[1];
    return letters;
}

static jobject box(JNIEnv *env, char c, void *arg) {
    jvalue v;
    switch (c) {
    case 'Z': v.z = *(jboolean *) arg; break;
    case 'B': v.b = *(jbyte *) arg; break;
    case 'C': v.c = *(jchar *) arg; break;
    case 'S': v.s = *(jshort *) arg; break;
    case 'I': v.i = *(jint *) arg; break;
    case 'J': v.j = *(jlong *) arg; break;
    case 'F': v.f = *(jfloat *) arg; break;
    case 'D': v.d = *(jdouble *) arg; break;
    default: return *(jobject *) arg;
    }
    return (*env)->CallStaticObjectMethodA(env, boxClass[(int) c], boxMethod[(int) c], &v);
}

static void handler(ffi_cif *cif, void *ret, void **args, void *data) {
    Binding *b = data;
    JNIEnv *env = *(JNIEnv **) args[0];
    jobject receiver = *(jobject *) args[1];
    jobjectArray array = (*env)->NewObjectArray(env, b->count, objectClass, NULL);
    jobject result = NULL;
    int i;
    (void) cif;
    for (i = 0; array && i < b->count && !(*env)->ExceptionCheck(env); i++)
        (*env)->SetObjectArrayElement(env, array, i, box(env, b->params[i], args[i + 2]));
    if (!(*env)->ExceptionCheck(env))
        result = (*env)->CallStaticObjectMethod(env, dispatcher, callMethod, b->method, receiver, array);
    if ((*env)->ExceptionCheck(env) || result == NULL || b->ret == 'L' || b->ret == 'V') {
        if (b->ret == 'L') *(jobject *) ret = (*env)->ExceptionCheck(env) ? NULL : result;
        else if (b->ret == 'J') *(jlong *) ret = 0;
        else if (b->ret == 'F') *(jfloat *) ret = 0;
        else if (b->ret == 'D') *(jdouble *) ret = 0;
        else if (b->ret != 'V') *(ffi_arg *) ret = 0;
        return;
    }
    switch (b->ret) {
    case 'Z': *(ffi_arg *) ret = (*env)->CallBooleanMethod(env, result, unboxMethod['Z']); break;
    case 'B': *(ffi_arg *) ret = (*env)->CallByteMethod(env, result, unboxMethod['B']); break;
    case 'C': *(ffi_arg *) ret = (*env)->CallCharMethod(env, result, unboxMethod['C']); break;
    case 'S': *(ffi_arg *) ret = (*env)->CallShortMethod(env, result, unboxMethod['S']); break;
    case 'I': *(ffi_arg *) ret = (*env)->CallIntMethod(env, result, unboxMethod['I']); break;
    case 'J': *(jlong *) ret = (*env)->CallLongMethod(env, result, unboxMethod['J']); break;
    case 'F': *(jfloat *) ret = (*env)->CallFloatMethod(env, result, unboxMethod['F']); break;
    case 'D': *(jdouble *) ret = (*env)->CallDoubleMethod(env, result, unboxMethod['D']); break;
    }
}

static void bindClass(jvmtiEnv *jvmti, JNIEnv *env, jclass cls) {
    char *signature = NULL;
    jint count = 0, i, natives = 0;
    jmethodID *methods = NULL;
    JNINativeMethod *registrations;
    int seen = 0;

    if ((*jvmti)->GetClassSignature(jvmti, cls, &signature, NULL) != JVMTI_ERROR_NONE) return;
    if (strncmp(signature, "Lcom/obbetra/", 13) != 0) {
        (*jvmti)->Deallocate(jvmti, (unsigned char *) signature);
        return;
    }
    (*jvmti)->RawMonitorEnter(jvmti, lock);
    for (i = 0; i < boundCount && !seen; i++) seen = strcmp(bound[i], signature) == 0;
    if (!seen) {
        if (boundCount == boundCapacity) {
            boundCapacity = boundCapacity ? 2 * boundCapacity : 256;
            bound = realloc(bound, boundCapacity * sizeof(char *));
        }
        bound[boundCount++] = strdup(signature);
    }
    (*jvmti)->RawMonitorExit(jvmti, lock);
    (*jvmti)->Deallocate(jvmti, (unsigned char *) signature);
    if (seen || (*jvmti)->GetClassMethods(jvmti, cls, &count, &methods) != JVMTI_ERROR_NONE) return;

    registrations = calloc(count + 1, sizeof(JNINativeMethod));
    for (i = 0; i < count; i++) {
        jint modifiers = 0;
        char *name, *sig;
        Binding *b;
        ffi_closure *closure;
        void *code;
        jobject reflected;
        int k;
        if ((*jvmti)->GetMethodModifiers(jvmti, methods[i], &modifiers) != JVMTI_ERROR_NONE
                || !(modifiers & 0x0100 /* ACC_NATIVE */)
                || (*jvmti)->GetMethodName(jvmti, methods[i], &name, &sig, NULL) != JVMTI_ERROR_NONE)
            continue;
        b = calloc(1, sizeof(Binding));
        b->params = parseSignature(sig, &b->ret);
        b->count = (int) strlen(b->params);
        b->types = calloc(b->count + 2, sizeof(ffi_type *));
        b->types[0] = b->types[1] = &ffi_type_pointer;
        for (k = 0; k < b->count; k++) b->types[k + 2] = ffiType(b->params[k]);
        reflected = (*env)->ToReflectedMethod(env, cls, methods[i], (modifiers & 0x0008) != 0);
        b->method = (*env)->NewGlobalRef(env, reflected);
        (*env)->DeleteLocalRef(env, reflected);
        closure = ffi_closure_alloc(sizeof(ffi_closure), &code);
        if (ffi_prep_cif(&b->cif, FFI_DEFAULT_ABI, b->count + 2, ffiType(b->ret), b->types) != FFI_OK
                || ffi_prep_closure_loc(closure, &b->cif, handler, b, code) != FFI_OK)
            continue;
        registrations[natives].name = name;
        registrations[natives].signature = sig;
        registrations[natives].fnPtr = code;
        natives++;
    }
    if (natives > 0) (*env)->RegisterNatives(env, cls, registrations, natives);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    free(registrations);
    (*jvmti)->Deallocate(jvmti, (unsigned char *) methods);
}

static void JNICALL onClassPrepare(jvmtiEnv *jvmti, JNIEnv *env, jthread thread, jclass cls) {
    (void) thread;
    bindClass(jvmti, env, cls);
}

static int boxing(JNIEnv *env, char c, const char *cls, const char *primitive) {
    char sig[64];
    jclass local = (*env)->FindClass(env, cls);
    if (local == NULL) return 0;
    boxClass[(int) c] = (*env)->NewGlobalRef(env, local);
    snprintf(sig, sizeof sig, "(%s)L%s;", primitive, cls);
    boxMethod[(int) c] = (*env)->GetStaticMethodID(env, local, "valueOf", sig);
    return boxMethod[(int) c] != NULL;
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *env;
    jvmtiEnv *jvmti;
    jvmtiEventCallbacks callbacks;
    jclass *classes, local, number;
    jint count, i;
    (void) reserved;

    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_8) != JNI_OK
            || (*vm)->GetEnv(vm, (void **) &jvmti, JVMTI_VERSION_1_2) != JNI_OK)
        return JNI_ERR;
    local = (*env)->FindClass(env, "standin/Dispatcher");
    if (local == NULL) return JNI_ERR;
    dispatcher = (*env)->NewGlobalRef(env, local);
    callMethod = (*env)->GetStaticMethodID(env, dispatcher, "call",
            "(Ljava/lang/reflect/Method;Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;");
    objectClass = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "java/lang/Object"));
    if (callMethod == NULL
            || !boxing(env, 'Z', "java/lang/Boolean", "Z") || !boxing(env, 'B', "java/lang/Byte", "B")
            || !boxing(env, 'C', "java/lang/Character", "C") || !boxing(env, 'S', "java/lang/Short", "S")
            || !boxing(env, 'I', "java/lang/Integer", "I") || !boxing(env, 'J', "java/lang/Long", "J")
            || !boxing(env, 'F', "java/lang/Float", "F") || !boxing(env, 'D', "java/lang/Double", "D"))
        return JNI_ERR;
    number = (*env)->FindClass(env, "java/lang/Number");
    unboxMethod['Z'] = (*env)->GetMethodID(env, boxClass['Z'], "booleanValue", "()Z");
    unboxMethod['C'] = (*env)->GetMethodID(env, boxClass['C'], "charValue", "()C");
    unboxMethod['B'] = (*env)->GetMethodID(env, number, "byteValue", "()B");
    unboxMethod['S'] = (*env)->GetMethodID(env, number, "shortValue", "()S");
    unboxMethod['I'] = (*env)->GetMethodID(env, number, "intValue", "()I");
    unboxMethod['J'] = (*env)->GetMethodID(env, number, "longValue", "()J");
    unboxMethod['F'] = (*env)->GetMethodID(env, number, "floatValue", "()F");
    unboxMethod['D'] = (*env)->GetMethodID(env, number, "doubleValue", "()D");

    (*jvmti)->CreateRawMonitor(jvmti, "standin", &lock);
    memset(&callbacks, 0, sizeof callbacks);
    callbacks.ClassPrepare = onClassPrepare;
    (*jvmti)->SetEventCallbacks(jvmti, &callbacks, sizeof callbacks);
    (*jvmti)->SetEventNotificationMode(jvmti, JVMTI_ENABLE, JVMTI_EVENT_CLASS_PREPARE, NULL);

    if ((*jvmti)->GetLoadedClasses(jvmti, &count, &classes) == JVMTI_ERROR_NONE) {
        for (i = 0; i < count; i++) {
            jint status = 0;
            (*jvmti)->GetClassStatus(jvmti, classes[i], &status);
            if (status & JVMTI_CLASS_STATUS_PREPARED) bindClass(jvmti, env, classes[i]);
            (*env)->DeleteLocalRef(env, classes[i]);
        }
        (*jvmti)->Deallocate(jvmti, (unsigned char *) classes);
    }
    return JNI_VERSION_1_8;
}
