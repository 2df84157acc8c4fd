/*
 * Stand-in for the native matching library "calculateSDK" behind com.dortaren.cloud.logic.TextMatcher.
 * initContactList keeps the contact names (one string, names separated by ','); getMatchResult returns up
 * to count names that occur in the text, or that contain the whole text, whose score is at least the
 * threshold, best first, separated by ','. Score: the shorter length over the longer one (1 = same text).
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

typedef struct { jchar *chars; jsize len; } name_t;

static name_t *names;
static int name_count;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static int contains(const jchar *hay, jsize hay_len, const jchar *needle, jsize needle_len) {
    for (jsize i = 0; needle_len > 0 && i + needle_len <= hay_len; i++)
        if (memcmp(hay + i, needle, needle_len * sizeof(jchar)) == 0)
            return 1;
    return 0;
}

JNIEXPORT void JNICALL Java_com_dortaren_cloud_logic_TextMatcher_initContactList(JNIEnv *env, jobject self, jstring list) {
    pthread_mutex_lock(&lock);
    for (int i = 0; i < name_count; i++)
        free(names[i].chars);
    free(names);
    names = NULL;
    name_count = 0;
    if (list != NULL) {
        jsize len = (*env)->GetStringLength(env, list);
        const jchar *chars = (*env)->GetStringChars(env, list, NULL);
        names = calloc(len + 1, sizeof(name_t));
        jsize start = 0;
        for (jsize i = 0; names != NULL && i <= len; i++) {
            if (i == len || chars[i] == ',') {
                if (i > start) {
                    names[name_count].len = i - start;
                    names[name_count].chars = malloc((i - start) * sizeof(jchar));
                    memcpy(names[name_count].chars, chars + start, (i - start) * sizeof(jchar));
                    name_count++;
                }
                start = i + 1;
            }
        }
        (*env)->ReleaseStringChars(env, list, chars);
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jstring JNICALL Java_com_dortaren_cloud_logic_TextMatcher_getMatchResult(JNIEnv *env, jobject self, jstring text, jint count, jfloat threshold) {
    if (text == NULL || count <= 0)
        return (*env)->NewString(env, NULL, 0);
    jsize text_len = (*env)->GetStringLength(env, text);
    const jchar *text_chars = (*env)->GetStringChars(env, text, NULL);
    pthread_mutex_lock(&lock);
    int *picked = malloc((name_count + 1) * sizeof(int));
    float *scores = malloc((name_count + 1) * sizeof(float));
    int found = 0;
    size_t out_len = 0;
    for (int i = 0; picked != NULL && scores != NULL && i < name_count; i++) {
        float score = 0;
        if (names[i].len <= text_len && contains(text_chars, text_len, names[i].chars, names[i].len))
            score = (float) names[i].len / text_len;
        else if (text_len < names[i].len && contains(names[i].chars, names[i].len, text_chars, text_len))
            score = (float) text_len / names[i].len;
        if (score <= 0 || score < threshold)
            continue;
        /* insertion by score, best first; equal scores keep the list order */
        int at = found;
        while (at > 0 && scores[at - 1] < score) {
            picked[at] = picked[at - 1];
            scores[at] = scores[at - 1];
            at--;
        }
        picked[at] = i;
        scores[at] = score;
        found++;
    }
    if (found > count)
        found = count;
    for (int i = 0; i < found; i++)
        out_len += names[picked[i]].len + 1;
    jchar *out = malloc((out_len + 1) * sizeof(jchar));
    jsize pos = 0;
    for (int i = 0; out != NULL && i < found; i++) {
        if (i > 0)
            out[pos++] = ',';
        memcpy(out + pos, names[picked[i]].chars, names[picked[i]].len * sizeof(jchar));
        pos += names[picked[i]].len;
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringChars(env, text, text_chars);
    jstring result = (*env)->NewString(env, out, out != NULL ? pos : 0);
    free(out);
    free(picked);
    free(scores);
    return result;
}
