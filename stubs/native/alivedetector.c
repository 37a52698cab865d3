/*
 * Stand-in for the native liveness library "alivedetector" behind AliveChecker (the maker's
 * library can't be had here). A registered check type calls its callback once when a frame shows
 * the action, then stays quiet until it is registered again:
 *   32 (turn left) yaw < -20, 16 (turn right) yaw > 20, 64 (up) pitch < -15, 128 (down) pitch > 15,
 *   4 (eyes closed) both eye outlines (points 32-63) lower than 2% of the face outline's height
 *   (points 0-31), 8 (mouth open) the mouth outline (points 80-95) higher than 20% of it.
 * Angles are {pitch, yaw, roll}; landmarks are 96 points as x, y pairs.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

#define TYPES 8

typedef struct {
    int type[TYPES];
    int fired[TYPES];
    jobject callback[TYPES];
} Checker;

static float outline_height(const float *lm, int first, int count) {
    float top = lm[2 * first + 1], bottom = top;
    for (int i = first; i < first + count; i++) {
        float y = lm[2 * i + 1];
        if (y < top) top = y;
        if (y > bottom) bottom = y;
    }
    return bottom - top;
}

static int shows(int type, const float *lm, jsize lm_len, const float *euler, jsize euler_len) {
    float pitch = euler_len >= 2 ? euler[0] : 0, yaw = euler_len >= 2 ? euler[1] : 0;
    switch (type) {
        case 32: return euler_len >= 2 && yaw < -20;
        case 16: return euler_len >= 2 && yaw > 20;
        case 64: return euler_len >= 2 && pitch < -15;
        case 128: return euler_len >= 2 && pitch > 15;
    }
    if (lm_len < 192) return 0;
    float face = outline_height(lm, 0, 32);
    if (face <= 0) return 0;
    if (type == 4) return outline_height(lm, 32, 16) < 0.02f * face && outline_height(lm, 48, 16) < 0.02f * face;
    if (type == 8) return outline_height(lm, 80, 16) > 0.2f * face;
    return 0;
}

static void drop(JNIEnv *env, Checker *checker, int slot) {
    if (checker->callback[slot] != NULL) (*env)->DeleteGlobalRef(env, checker->callback[slot]);
    checker->callback[slot] = NULL;
    checker->type[slot] = 0;
    checker->fired[slot] = 0;
}

JNIEXPORT jlong JNICALL Java_com_dorviria_xscan_alivedetec_AliveChecker_nativeCreate(JNIEnv *env, jobject self) {
    return (jlong) (intptr_t) calloc(1, sizeof(Checker));
}

JNIEXPORT void JNICALL Java_com_dorviria_xscan_alivedetec_AliveChecker_nativeRegisterLivingCheckType(
        JNIEnv *env, jobject self, jlong pointer, jint type, jobject callback) {
    Checker *checker = (Checker *) (intptr_t) pointer;
    if (checker == NULL) return;
    int slot = -1;
    for (int i = 0; i < TYPES; i++) if (checker->type[i] == type) slot = i;
    for (int i = 0; i < TYPES && slot < 0; i++) if (checker->type[i] == 0) slot = i;
    if (slot < 0) return;
    drop(env, checker, slot);
    checker->type[slot] = type;
    checker->callback[slot] = callback == NULL ? NULL : (*env)->NewGlobalRef(env, callback);
}

JNIEXPORT void JNICALL Java_com_dorviria_xscan_alivedetec_AliveChecker_nativeRemoveLivingCheckType(
        JNIEnv *env, jobject self, jlong pointer, jint type) {
    Checker *checker = (Checker *) (intptr_t) pointer;
    if (checker == NULL) return;
    for (int i = 0; i < TYPES; i++) if (checker->type[i] == type) drop(env, checker, i);
}

JNIEXPORT void JNICALL Java_com_dorviria_xscan_alivedetec_AliveChecker_nativeCheckVideoFrameData(
        JNIEnv *env, jobject self, jlong pointer, jfloatArray landmarks, jfloatArray angles, jfloat width, jfloat height) {
    Checker *checker = (Checker *) (intptr_t) pointer;
    if (checker == NULL || landmarks == NULL || angles == NULL) return;
    jsize lm_len = (*env)->GetArrayLength(env, landmarks), euler_len = (*env)->GetArrayLength(env, angles);
    jfloat *lm = (*env)->GetFloatArrayElements(env, landmarks, NULL);
    jfloat *euler = (*env)->GetFloatArrayElements(env, angles, NULL);
    int hit[TYPES] = {0};
    for (int i = 0; i < TYPES; i++) {
        if (checker->type[i] != 0 && !checker->fired[i] && shows(checker->type[i], lm, lm_len, euler, euler_len)) {
            checker->fired[i] = 1;
            hit[i] = 1;
        }
    }
    (*env)->ReleaseFloatArrayElements(env, landmarks, lm, JNI_ABORT);
    (*env)->ReleaseFloatArrayElements(env, angles, euler, JNI_ABORT);
    for (int i = 0; i < TYPES; i++) {
        jobject callback = checker->callback[i];
        if (!hit[i] || callback == NULL) continue;
        jclass cls = (*env)->GetObjectClass(env, callback);
        jmethodID onBack = (*env)->GetMethodID(env, cls, "onBack", "(I)V");
        (*env)->CallVoidMethod(env, callback, onBack, checker->type[i]);
        if ((*env)->ExceptionCheck(env)) return;
    }
}

JNIEXPORT void JNICALL Java_com_dorviria_xscan_alivedetec_AliveChecker_nativeRelease(JNIEnv *env, jobject self) {
    jclass cls = (*env)->GetObjectClass(env, self);
    jfieldID field = (*env)->GetFieldID(env, cls, "mPointer", "J");
    Checker *checker = (Checker *) (intptr_t) (*env)->GetLongField(env, self, field);
    if (checker == NULL) return;
    for (int i = 0; i < TYPES; i++) drop(env, checker, i);
    free(checker);
    (*env)->SetLongField(env, self, field, 0);
}
