/*
 * Stand-in for the handwriting engine behind the native library "Graffiti" (libGraffiti.so),
 * which can't be had here. It implements the nine JNI functions that
 * com.talbeza.graffiti.GraffitiCore declares with a small recogniser of its own: a stroke
 * becomes the string of directions (U, D, L, R) it moves in, looked up in a small table;
 * strokes starting left of the split position give letters, right of it digits. Its template
 * and dictionary are the table below, so the two data files that init is given may be empty.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define MODE_NORMAL      0
#define MODE_SHIFT       1
#define MODE_CAPS_LOCK   2
#define MODE_PUNCTUATION 3
#define MODE_EXTENDED    5

#define MAX_POINTS 4096
#define MAX_DIRECTIONS 16
/* a move shorter than this (in pixels) is no direction; a stroke that never moves so far is a tap */
#define STEP 8

#define KEY_CURSOR_LEFT  28
#define KEY_CURSOR_RIGHT 29
#define KEY_MENU         262

struct shape {
    const char *directions; /* "" is a tap */
    jchar left;             /* left of the split */
    jchar right;            /* right of the split */
};

static const struct shape shapes[] = {
    { "D",    'i', '1' },
    { "DR",   'l', '4' },
    { "LDR",  'c', '6' },
    { "LDRU", 'o', '0' },
    { "RD",   't', '7' },
    { "R",    ' ', ' ' },
    { "L",    '\b', '\b' },
    { "DL",   '\n', '\n' },
};

static const struct shape punctuation[] = {
    { "",   '.', '.' },
    { "D",  '\'', '\'' },
    { "DL", ',', ',' },
};

static const struct shape extended[] = {
    { "L", KEY_CURSOR_LEFT, KEY_CURSOR_LEFT },
    { "R", KEY_CURSOR_RIGHT, KEY_CURSOR_RIGHT },
    { "D", '\t', '\t' },
    { "U", KEY_MENU, KEY_MENU },
};

static jint (*points)[2] = NULL;
static int point_count = 0;
static int users = 0;
static jint mode = MODE_NORMAL;
static jshort split_pos = 0;

/* Writes the directions of the stored stroke into out; returns 0 for a tap. */
static int directions(char *out)
{
    int n = 0, i;
    jint ax = points[0][0], ay = points[0][1];
    for (i = 1; i < point_count; i++) {
        jint dx = points[i][0] - ax, dy = points[i][1] - ay;
        char d;
        if (abs(dx) < STEP && abs(dy) < STEP) {
            continue;
        }
        if (abs(dx) >= abs(dy)) {
            d = (dx > 0) ? 'R' : 'L';
        } else {
            d = (dy > 0) ? 'D' : 'U';
        }
        if ((n == 0 || out[n - 1] != d) && n < MAX_DIRECTIONS) {
            out[n++] = d;
        }
        ax = points[i][0];
        ay = points[i][1];
    }
    out[n] = '\0';
    return n;
}

/* Looks the directions up in a table; returns 0 when it has no such shape. */
static jchar look_up(const struct shape *table, size_t size, const char *dirs, int left)
{
    size_t i;
    for (i = 0; i < size; i++) {
        if (strcmp(table[i].directions, dirs) == 0) {
            return left ? table[i].left : table[i].right;
        }
    }
    return 0;
}

static jcharArray result(JNIEnv *env, jchar c)
{
    jcharArray array;
    if (c == 0) {
        return NULL;
    }
    array = (*env)->NewCharArray(env, 1);
    (*env)->SetCharArrayRegion(env, array, 0, 1, &c);
    return array;
}

JNIEXPORT jboolean JNICALL Java_com_talbeza_graffiti_GraffitiCore_alp_1stroke_1init(
        JNIEnv *env, jobject self, jbyteArray template_dat, jbyteArray dictionary_dat)
{
    mode = MODE_NORMAL;
    if (users++ == 0) {
        points = malloc(sizeof(*points) * MAX_POINTS);
        point_count = 0;
    }
    return points != NULL;
}

JNIEXPORT jboolean JNICALL Java_com_talbeza_graffiti_GraffitiCore_alp_1stroke_1fini(JNIEnv *env, jobject self)
{
    if (users > 0 && --users == 0) {
        free(points);
        points = NULL;
    }
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_talbeza_graffiti_GraffitiCore_alp_1stroke_1reset(JNIEnv *env, jobject self)
{
    point_count = 0;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_talbeza_graffiti_GraffitiCore_alp_1stroke_1store_1point(
        JNIEnv *env, jobject self, jint x, jint y)
{
    if (points == NULL || point_count >= MAX_POINTS) {
        return JNI_FALSE;
    }
    points[point_count][0] = x;
    points[point_count][1] = y;
    point_count++;
    return JNI_TRUE;
}

JNIEXPORT jcharArray JNICALL Java_com_talbeza_graffiti_GraffitiCore_alp_1stroke_1process(JNIEnv *env, jobject self)
{
    char dirs[MAX_DIRECTIONS + 1];
    int left;
    jchar c;

    if (points == NULL || point_count == 0) {
        return NULL;
    }
    left = points[0][0] < split_pos;
    directions(dirs);

    if (mode == MODE_PUNCTUATION) {
        mode = MODE_NORMAL;
        return result(env, look_up(punctuation, sizeof(punctuation) / sizeof(punctuation[0]), dirs, left));
    }
    if (mode == MODE_EXTENDED) {
        mode = MODE_NORMAL;
        return result(env, look_up(extended, sizeof(extended) / sizeof(extended[0]), dirs, left));
    }
    if (dirs[0] == '\0') {
        mode = MODE_PUNCTUATION;
        return NULL;
    }
    if (strcmp(dirs, "U") == 0) {
        mode = (mode == MODE_NORMAL) ? MODE_SHIFT : (mode == MODE_SHIFT) ? MODE_CAPS_LOCK : MODE_NORMAL;
        return NULL;
    }
    if (strcmp(dirs, "RU") == 0) {
        mode = MODE_EXTENDED;
        return NULL;
    }
    c = look_up(shapes, sizeof(shapes) / sizeof(shapes[0]), dirs, left);
    if (c >= 'a' && c <= 'z' && (mode == MODE_SHIFT || mode == MODE_CAPS_LOCK)) {
        c = c - 'a' + 'A';
        if (mode == MODE_SHIFT) {
            mode = MODE_NORMAL;
        }
    }
    return result(env, c);
}

JNIEXPORT jint JNICALL Java_com_talbeza_graffiti_GraffitiCore_alp_1stroke_1get_1mode(JNIEnv *env, jobject self)
{
    return mode;
}

JNIEXPORT jboolean JNICALL Java_com_talbeza_graffiti_GraffitiCore_alp_1stroke_1set_1mode(
        JNIEnv *env, jobject self, jint new_mode)
{
    mode = new_mode;
    return JNI_TRUE;
}

JNIEXPORT jshort JNICALL Java_com_talbeza_graffiti_GraffitiCore_alp_1stroke_1get_1split_1pos(JNIEnv *env, jobject self)
{
    return split_pos;
}

JNIEXPORT jboolean JNICALL Java_com_talbeza_graffiti_GraffitiCore_alp_1stroke_1set_1split_1pos(
        JNIEnv *env, jobject self, jshort new_split_pos)
{
    split_pos = new_split_pos;
    return JNI_TRUE;
}
