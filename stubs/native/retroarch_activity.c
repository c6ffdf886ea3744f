/*
 * Stand-in for libretroarch-activity, the RetroArch-based engine that com.garberix.library.GameJNI
 * binds (its static nd_retroarch_* natives). The real engine cannot be had here. This one renders
 * nothing and runs no core code; it keeps what a run can check:
 *  - init takes the argument list (-g rom -L core -s dir -S dir [-l state] --interpath p
 *    --exterpath p [-H | -C ip]) and the callback object, and calls nothing back.
 *  - A stand-in core (-L) is a plain text file: line 1 the libretro library name (PPSSPP,
 *    FB Alpha 2012, mGBA, PicoDrive, FCEUmm), optional line 2 its version, line 3 its extensions.
 *  - run starts the engine thread: getInputDesc with the core's joypad descriptors, the -l state
 *    read back, state 3, then a net state change for -H (1) or -C (2); it counts frames at 60 a
 *    second (4 per tick while fast-forward is on) for getFps. A missing rom or core is onError
 *    0 or 1 instead.
 *  - pause reports state 2, resume state 3, on the caller's thread.
 *  - A state is the stand-in's own record, a text file <-S dir>/<rom name>.state<slot> holding the
 *    rom path, the slot, the last key mask, the last analog values and the state the game was last
 *    loaded from. saveGame writes it, passes a small blank frame to savePic for <state>.png and
 *    reports onStateSaved(slot, state, shot); loadGame(slot) and -l read one back (a record of the
 *    same rom), and it becomes the "loaded" of the next.
 *  - takeScreenShot passes the blank frame to savePic as <rom dir>/<rom name>-<date-time>.png.
 *  - Core options: a small list kept here; set changes an option's index.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#define SHOT_W 32
#define SHOT_H 24

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static JavaVM *vm;
static jobject callback;
static jclass btnInfoClass, coreInfoClass, coreOptionClass, stringClass;

static char *rom, *core, *statesDir, *loadState, *clientIp, *loaded;
static int host;
static char libraryName[128], libraryVersion[128], validExtensions[128];

static pthread_t engine;
static int engineStarted, quitting;
static int state;            /* 0 stopped, 2 paused, 3 running */
static int fastForward;
static long frames, sampleFrames;
static double sampleTime, fps;
static int keyMask, analog[4];

struct option { const char *desc, *info, *key; const char *vals[3]; int count, def, index; };
static struct option options[] = {
    {"Frameskip", "Frames skipped between drawn frames", "standin_frameskip", {"0", "1", "2"}, 3, 0, 0},
    {"Audio", "Sound output", "standin_audio", {"enabled", "disabled"}, 2, 0, 0},
};
#define OPTION_COUNT (int)(sizeof(options) / sizeof(options[0]))

static char *dup_string(JNIEnv *env, jstring s) {
    if (s == NULL) return NULL;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return copy;
}

static void set_string(char **field, char *value) {
    free(*field);
    *field = value;
}

static double now(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec + ts.tv_nsec / 1e9;
}

/* The rom's file name without folder and extension, as RetroArch names states after it. */
static void rom_name(char *out, size_t size) {
    const char *path = rom ? rom : "game";
    const char *slash = strrchr(path, '/');
    snprintf(out, size, "%s", slash ? slash + 1 : path);
    char *dot = strrchr(out, '.');
    if (dot && dot != out) *dot = 0;
}

static void state_path(char *out, size_t size, int slot) {
    char name[256];
    rom_name(name, sizeof(name));
    snprintf(out, size, "%s/%s.state%d", statesDir ? statesDir : ".", name, slot);
}

/* Reads the stand-in core: line 1 name, line 2 version, line 3 extensions. */
static int read_core(const char *path) {
    libraryName[0] = libraryVersion[0] = validExtensions[0] = 0;
    FILE *f = path ? fopen(path, "r") : NULL;
    if (!f) return 0;
    char *lines[] = {libraryName, libraryVersion, validExtensions};
    for (int i = 0; i < 3 && fgets(lines[i], 128, f); i++) lines[i][strcspn(lines[i], "\r\n")] = 0;
    fclose(f);
    return libraryName[0] != 0;
}

/* Reads a state back: it must be a record for the running rom, and becomes the state the game
 * goes on from (written as "loaded" into the next state); 0 if it cannot be read. */
static int read_state(const char *path) {
    FILE *f = path ? fopen(path, "r") : NULL;
    if (!f) return 0;
    char line[1100];
    int match = 0;
    while (fgets(line, sizeof(line), f)) {
        line[strcspn(line, "\r\n")] = 0;
        if (strncmp(line, "rom=", 4) == 0) match = rom && strcmp(line + 4, rom) == 0;
    }
    fclose(f);
    if (!match) return 0;
    pthread_mutex_lock(&lock);
    set_string(&loaded, strdup(path));
    pthread_mutex_unlock(&lock);
    return 1;
}

static int write_state(const char *path, int slot) {
    FILE *f = fopen(path, "w");
    if (!f) return 0;
    pthread_mutex_lock(&lock);
    fprintf(f, "rom=%s\nslot=%d\nkeys=%d\nanalog=%d %d %d %d\nloaded=%s\n", rom ? rom : "", slot, keyMask,
            analog[0], analog[1], analog[2], analog[3], loaded ? loaded : "");
    pthread_mutex_unlock(&lock);
    return fclose(f) == 0;
}

/* Passes a blank frame (3 bytes a pixel) to the app's savePic; the path written, or NULL. */
static jstring save_pic(JNIEnv *env, const char *path) {
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, callback), "savePic",
                                      "(Ljava/lang/String;[BII)Z");
    jstring jpath = (*env)->NewStringUTF(env, path);
    jbyteArray frame = (*env)->NewByteArray(env, SHOT_W * SHOT_H * 3);
    jboolean ok = (*env)->CallBooleanMethod(env, callback, m, jpath, frame, SHOT_W, SHOT_H);
    (*env)->DeleteLocalRef(env, frame);
    if ((*env)->ExceptionCheck(env) || !ok) return NULL;
    return jpath;
}

static void call_int(JNIEnv *env, const char *name, int value) {
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, callback), name, "(I)V");
    (*env)->CallVoidMethod(env, callback, m, value);
}

static void report_state(JNIEnv *env, int newState) {
    pthread_mutex_lock(&lock);
    state = newState;
    pthread_mutex_unlock(&lock);
    call_int(env, "onStateChanged", newState);
}

/* The joypad (device 1) inputs a stand-in core declares, in libretro ids: all twelve, but mGBA
 * has no X and Y and FCEUmm no L and R; PPSSPP adds its left stick (device 5). */
static void input_desc(JNIEnv *env) {
    static const char *names[] = {"B", "Y", "Select", "Start", "Up", "Down", "Left", "Right", "A", "X", "L", "R"};
    int gba = strcmp(libraryName, "mGBA") == 0, nes = strcmp(libraryName, "FCEUmm") == 0;
    int stick = strcmp(libraryName, "PPSSPP") == 0 ? 2 : 0, count = 12 - 2 * (gba || nes);
    jmethodID init = (*env)->GetMethodID(env, btnInfoClass, "<init>", "(IIIILjava/lang/String;)V");
    jobjectArray infos = (*env)->NewObjectArray(env, count + stick, btnInfoClass, NULL);
    for (int id = 0, i = 0; id < 12; id++) {
        if ((gba && (id == 1 || id == 9)) || (nes && id >= 10)) continue;
        jobject info = (*env)->NewObject(env, btnInfoClass, init, 0, 1, 0, id, (*env)->NewStringUTF(env, names[id]));
        (*env)->SetObjectArrayElement(env, infos, i++, info);
    }
    for (int i = 0; i < stick; i++) {
        jstring d = (*env)->NewStringUTF(env, i == 0 ? "Left Analog X" : "Left Analog Y");
        (*env)->SetObjectArrayElement(env, infos, count + i, (*env)->NewObject(env, btnInfoClass, init, 0, 5, 0, i, d));
    }
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, callback), "getInputDesc",
                                      "([Lcom/garberix/library/GameBtnInfo;)V");
    (*env)->CallVoidMethod(env, callback, m, infos);
}

static int get_state(void) {
    pthread_mutex_lock(&lock);
    int s = state;
    pthread_mutex_unlock(&lock);
    return s;
}

static int stopping(void) {
    pthread_mutex_lock(&lock);
    int q = quitting;
    pthread_mutex_unlock(&lock);
    return q;
}

/* A Java exception thrown by a callback on the engine thread is printed and dropped. */
static int failed(JNIEnv *env) {
    if (!(*env)->ExceptionCheck(env)) return 0;
    (*env)->ExceptionDescribe(env);
    (*env)->ExceptionClear(env);
    return 1;
}

static void *engine_main(void *arg) {
    JNIEnv *env;
    (*vm)->AttachCurrentThreadAsDaemon(vm, (void **) &env, NULL);
    FILE *content = rom ? fopen(rom, "r") : NULL;
    if (content) fclose(content);
    if (!read_core(core) || !content) {
        char msg[1200];
        snprintf(msg, sizeof(msg), content ? "core not loaded: %s" : "content not found: %s",
                 content ? (core ? core : "") : (rom ? rom : ""));
        jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, callback), "onError",
                                          "(ILjava/lang/String;)V");
        (*env)->CallVoidMethod(env, callback, m, content ? 1 : 0, (*env)->NewStringUTF(env, msg));
        failed(env);
        (*vm)->DetachCurrentThread(vm);
        return NULL;
    }
    input_desc(env);
    failed(env);
    if (loadState && !read_state(loadState)) fprintf(stderr, "retroarch stand-in: state not loaded: %s\n", loadState);
    pthread_mutex_lock(&lock);
    sampleTime = now();
    frames = sampleFrames = 0;
    pthread_mutex_unlock(&lock);
    if (!stopping()) report_state(env, 3);
    failed(env);
    if (!stopping() && (host || clientIp)) call_int(env, "onNetStateChanged", host ? 1 : 2);
    failed(env);
    while (!stopping()) {
        usleep(16667);
        pthread_mutex_lock(&lock);
        if (state == 3) frames += fastForward ? 4 : 1;
        pthread_mutex_unlock(&lock);
    }
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

/* Stops the engine thread (joined unless it is the caller) and marks the game stopped. */
static void stop_engine(void) {
    pthread_mutex_lock(&lock);
    int started = engineStarted;
    quitting = 1;
    engineStarted = 0;
    state = 0;
    pthread_mutex_unlock(&lock);
    if (started && !pthread_equal(engine, pthread_self())) pthread_join(engine, NULL);
    else if (started) pthread_detach(engine);
}

static jclass global_class(JNIEnv *env, const char *name) {
    jclass c = (*env)->FindClass(env, name);
    jclass g = (*env)->NewGlobalRef(env, c);
    (*env)->DeleteLocalRef(env, c);
    return g;
}

JNIEXPORT void JNICALL Java_com_garberix_library_GameJNI_nd_1retroarch_1init(JNIEnv *env, jclass cls, jobjectArray args, jobject cb) {
    stop_engine();
    (*env)->GetJavaVM(env, &vm);
    if (!btnInfoClass) {
        btnInfoClass = global_class(env, "com/garberix/library/GameBtnInfo");
        coreInfoClass = global_class(env, "com/garberix/library/CoreInfo");
        coreOptionClass = global_class(env, "com/garberix/library/CoreOption");
        stringClass = global_class(env, "java/lang/String");
    }
    if (callback) (*env)->DeleteGlobalRef(env, callback);
    callback = cb ? (*env)->NewGlobalRef(env, cb) : NULL;
    char **fields[] = {&rom, &core, &statesDir, &loadState, &clientIp, &loaded};
    for (int i = 0; i < 6; i++) set_string(fields[i], NULL);
    host = 0;
    jsize n = args ? (*env)->GetArrayLength(env, args) : 0;
    for (jsize i = 0; i < n; i++) {
        char *a = dup_string(env, (*env)->GetObjectArrayElement(env, args, i));
        char *next = i + 1 < n ? dup_string(env, (*env)->GetObjectArrayElement(env, args, i + 1)) : NULL;
        char **target = NULL;
        if (a && strcmp(a, "-g") == 0) target = &rom;
        else if (a && strcmp(a, "-L") == 0) target = &core;
        else if (a && strcmp(a, "-S") == 0) target = &statesDir;
        else if (a && strcmp(a, "-l") == 0) target = &loadState;
        else if (a && strcmp(a, "-C") == 0) target = &clientIp;
        /* The saves folder and the engine's own folders are not used: it keeps no battery saves. */
        else if (a && (strcmp(a, "-s") == 0 || strcmp(a, "--interpath") == 0 || strcmp(a, "--exterpath") == 0)) i++;
        else if (a && strcmp(a, "-H") == 0) host = 1;
        if (target) {
            set_string(target, next);
            next = NULL;
            i++;
        }
        free(a);
        free(next);
    }
    read_core(core);
    pthread_mutex_lock(&lock);
    state = 0;
    fastForward = 0;
    keyMask = 0;
    memset(analog, 0, sizeof(analog));
    for (int i = 0; i < OPTION_COUNT; i++) options[i].index = options[i].def;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_garberix_library_GameJNI_nd_1retroarch_1run(JNIEnv *env, jclass cls) {
    if (!callback) return;
    stop_engine();
    pthread_mutex_lock(&lock);
    quitting = 0;
    engineStarted = pthread_create(&engine, NULL, engine_main, NULL) == 0;
    pthread_mutex_unlock(&lock);
}

/* Nothing is drawn, so the window calls have nothing to do. */
JNIEXPORT void JNICALL Java_com_garberix_library_GameJNI_nd_1retroarch_1set_1window(JNIEnv *env, jclass cls, jobject window) {}

JNIEXPORT void JNICALL Java_com_garberix_library_GameJNI_nd_1retroarch_1window_1destroy(JNIEnv *env, jclass cls) {}

JNIEXPORT void JNICALL Java_com_garberix_library_GameJNI_nd_1retroarch_1window_1focus_1changed(JNIEnv *env, jclass cls, jboolean hasFocus) {}

JNIEXPORT void JNICALL Java_com_garberix_library_GameJNI_nd_1retroarch_1set_1game(JNIEnv *env, jclass cls, jstring r, jstring c) {
    set_string(&rom, dup_string(env, r));
    set_string(&core, dup_string(env, c));
    set_string(&loaded, NULL);
    read_core(core);
}

JNIEXPORT void JNICALL Java_com_garberix_library_GameJNI_nd_1retroarch_1press_1key(JNIEnv *env, jclass cls, jboolean grabbed, jshort player, jshort value) {
    pthread_mutex_lock(&lock);
    keyMask = value & 0xffff;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_garberix_library_GameJNI_nd_1retroarch_1key_1analog(JNIEnv *env, jclass cls, jint port, jintArray values) {
    jsize n = values ? (*env)->GetArrayLength(env, values) : 0;
    jint v[4] = {0, 0, 0, 0};
    (*env)->GetIntArrayRegion(env, values, 0, n < 4 ? n : 4, v);
    pthread_mutex_lock(&lock);
    memcpy(analog, v, sizeof(analog));
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_garberix_library_GameJNI_nd_1retroarch_1quit(JNIEnv *env, jclass cls) {
    stop_engine();
}

JNIEXPORT void JNICALL Java_com_garberix_library_GameJNI_nd_1retroarch_1game_1pause(JNIEnv *env, jclass cls) {
    if (get_state() > 0) report_state(env, 2);
}

JNIEXPORT void JNICALL Java_com_garberix_library_GameJNI_nd_1retroarch_1game_1resume(JNIEnv *env, jclass cls) {
    if (get_state() > 0) report_state(env, 3);
}

JNIEXPORT jint JNICALL Java_com_garberix_library_GameJNI_nd_1retroarch_1game_1get_1state(JNIEnv *env, jclass cls) {
    return get_state();
}

/* Frames counted since the last sample over the time it took; the last rate if asked again within
 * a tenth of a second, 0 while not running. */
JNIEXPORT jfloat JNICALL Java_com_garberix_library_GameJNI_nd_1retroarch_1game_1get_1fps(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    double t = now();
    if (state != 3) fps = 0;
    else if (t - sampleTime >= 0.1) {
        fps = (frames - sampleFrames) / (t - sampleTime);
        sampleFrames = frames;
        sampleTime = t;
    }
    float f = (float) fps;
    pthread_mutex_unlock(&lock);
    return f;
}

JNIEXPORT void JNICALL Java_com_garberix_library_GameJNI_nd_1retroarch_1game_1set_1fast_1forward(JNIEnv *env, jclass cls, jboolean enable) {
    pthread_mutex_lock(&lock);
    fastForward = enable;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jboolean JNICALL Java_com_garberix_library_GameJNI_nd_1retroarch_1game_1save(JNIEnv *env, jclass cls, jint slot) {
    char path[1024], shot[1100];
    if (get_state() == 0) return JNI_FALSE;
    state_path(path, sizeof(path), slot);
    if (!write_state(path, slot)) return JNI_FALSE;
    snprintf(shot, sizeof(shot), "%s.png", path);
    jstring shotPath = save_pic(env, shot);
    if ((*env)->ExceptionCheck(env)) return JNI_FALSE;
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, callback), "onStateSaved",
                                      "(ILjava/lang/String;Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, callback, m, slot, (*env)->NewStringUTF(env, path), shotPath);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_garberix_library_GameJNI_nd_1retroarch_1game_1load(JNIEnv *env, jclass cls, jint slot) {
    char path[1024];
    if (get_state() == 0) return JNI_FALSE;
    state_path(path, sizeof(path), slot);
    return read_state(path) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_garberix_library_GameJNI_nd_1retroarch_1game_1take_1screenshot(JNIEnv *env, jclass cls) {
    char name[256], path[1400], stamp[32];
    if (get_state() == 0) return;
    rom_name(name, sizeof(name));
    const char *slash = rom ? strrchr(rom, '/') : NULL;
    time_t t = time(NULL);
    strftime(stamp, sizeof(stamp), "%y%m%d-%H%M%S", localtime(&t));
    snprintf(path, sizeof(path), "%.*s/%s-%s.png", slash ? (int) (slash - rom) : 1, slash ? rom : ".", name, stamp);
    save_pic(env, path);
}

/* Reports net state 1 (hosting) or 2 (joined the peer at ip) while a game runs. */
static jboolean start_netplay(JNIEnv *env, int asHost, char *ip) {
    if (get_state() == 0 || (!asHost && !ip)) {
        free(ip);
        return JNI_FALSE;
    }
    host = asHost;
    set_string(&clientIp, ip);
    call_int(env, "onNetStateChanged", asHost ? 1 : 2);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_garberix_library_GameJNI_nd_1retroarch_1enable_1host(JNIEnv *env, jclass cls) {
    return start_netplay(env, 1, NULL);
}

JNIEXPORT jboolean JNICALL Java_com_garberix_library_GameJNI_nd_1retroarch_1enable_1client(JNIEnv *env, jclass cls, jstring ip) {
    char *peer = dup_string(env, ip);
    if (peer && !*peer) {
        free(peer);
        peer = NULL;
    }
    return start_netplay(env, 0, peer);
}

/* 1: the stand-in saves while running. */
JNIEXPORT jint JNICALL Java_com_garberix_library_GameJNI_nd_1retroarch_1core_1get_1save_1type(JNIEnv *env, jclass cls) {
    return 1;
}

JNIEXPORT jobjectArray JNICALL Java_com_garberix_library_GameJNI_nd_1retroarch_1core_1get_1core_1options(JNIEnv *env, jclass cls) {
    jmethodID init = (*env)->GetMethodID(env, coreOptionClass, "<init>",
            "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;[Ljava/lang/String;[Ljava/lang/String;IIZ)V");
    jobjectArray list = (*env)->NewObjectArray(env, OPTION_COUNT, coreOptionClass, NULL);
    for (int i = 0; i < OPTION_COUNT; i++) {
        struct option *o = &options[i];
        jobjectArray vals = (*env)->NewObjectArray(env, o->count, stringClass, NULL);
        for (int v = 0; v < o->count; v++)
            (*env)->SetObjectArrayElement(env, vals, v, (*env)->NewStringUTF(env, o->vals[v]));
        pthread_mutex_lock(&lock);
        int index = o->index;
        pthread_mutex_unlock(&lock);
        jobject opt = (*env)->NewObject(env, coreOptionClass, init, (*env)->NewStringUTF(env, o->desc),
                (*env)->NewStringUTF(env, o->info), (*env)->NewStringUTF(env, o->key), vals, vals,
                o->def, index, JNI_TRUE);
        (*env)->SetObjectArrayElement(env, list, i, opt);
    }
    return list;
}

/* An index or value out of range changes nothing. */
JNIEXPORT void JNICALL Java_com_garberix_library_GameJNI_nd_1retroarch_1core_1set_1core_1option(JNIEnv *env, jclass cls, jint index, jint value) {
    pthread_mutex_lock(&lock);
    if (index >= 0 && index < OPTION_COUNT && value >= 0 && value < options[index].count)
        options[index].index = value;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jobject JNICALL Java_com_garberix_library_GameJNI_nd_1retroarch_1core_1get_1core_1info(JNIEnv *env, jclass cls) {
    if (!coreInfoClass) return NULL;
    jmethodID init = (*env)->GetMethodID(env, coreInfoClass, "<init>",
            "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
    return (*env)->NewObject(env, coreInfoClass, init, (*env)->NewStringUTF(env, libraryName),
            (*env)->NewStringUTF(env, libraryVersion), (*env)->NewStringUTF(env, validExtensions));
}
