/*
 * Exposes the static native entry points of the "retroarch-activity" library, which is loaded when
 * the class initializes, and wraps them in the instance methods of NdRetroarch. Each wrapper
 * forwards to one static native with its arguments unchanged and no handle, so every NdRetroarch
 * instance acts on the same native state. Core settings and details come back as CoreOption arrays
 * and CoreInfo objects.
 */
package com.garberix.library;

import android.view.Surface;

public class GameJNI {
    /**
     * Load our native library on startup.
     * Called automatically by the java runtime
     */
    static {//于启动时加载原生库，由 Java 运行时自动调用
        // If the library cannot be loaded, class initialization fails with an error, and every
        // later use of GameJNI fails as well.
        System.loadLibrary("retroarch-activity");
    }

    /**
     * Implemented on the Java side and handed to native code through nd_retroarch_init. Its
     * methods are the reports the native side can make: state and network changes, player changes,
     * errors, exit, screenshot bytes to save, save results and input descriptions.
     */
    public interface NdNativeCallback {
        void onStateChanged(int mState);

        void onError(int mError, String msg);

        void onGameExit();

        String getUserLanguageString();

        boolean savePic(String path, byte[] bytes, int outWidth, int outHeight);

        void onNetStateChanged(int event);

        void onNetPlayerChanged(String nick, int frame, boolean playing, boolean spectating);
        void onStateSaved(int result, String message, String savePath);
        void getInputDesc(GameBtnInfo info[]);
    }


    public static class NdRetroarch {
        public NdRetroarch(String[] args, NdNativeCallback callback) {

            // Stores nothing in the object. The constructor is the only shown caller of
            // nd_retroarch_init, so the launch arguments and the callback go to native code once
            // per construction.
            nd_retroarch_init(args, callback);
        }

        public void run() {
            nd_retroarch_run();
        }

        public void setWindow(Surface window) {
            nd_retroarch_set_window(window);
        }

        public void windowDestroy() {
            nd_retroarch_window_destroy();
        }

        public void windowFocusChanged(boolean hasFocus) {
            nd_retroarch_window_focus_changed(hasFocus);
        }

        public void setGame(String rom, String core) {
            nd_retroarch_set_game(rom, core);
        }

        public void pressKey(boolean grabbed, short player, short value) {
            nd_retroarch_press_key(grabbed, player, value);
        }

        public void quit() {
            nd_retroarch_quit();
        }

        /**
         * The native pause returns nothing, so this always reports true whether or not the pause
         * took effect; resumeGame behaves the same way.
         */
        public boolean pauseGame() {
            nd_retroarch_game_pause();
            return true;
        }

        public boolean resumeGame() {
            nd_retroarch_game_resume();
            return true;
        }

        public float getFps() {
            return nd_retroarch_game_get_fps();
        }

        /**
         * The slot number is passed unchanged and the native boolean becomes the result; loadGame
         * works the same way.
         */
        public boolean saveGame(int slot) {
            return nd_retroarch_game_save(slot);
        }

        public boolean loadGame(int slot) {
            return nd_retroarch_game_load(slot);
        }

        public void takeScreenShot() {
            nd_retroarch_game_take_screenshot();
        }

        public void setFastForward(boolean enable) {
            nd_retroarch_game_set_fast_forward(enable);
        }

        public boolean enableHost() {
            return nd_retroarch_enable_host();
        }

        public boolean enableClient(String ip) {
            return nd_retroarch_enable_client(ip);
        }

        public int coreGetSaveType() {
            return nd_retroarch_core_get_save_type();
        }

        /**
         * Returns the array built on the native side directly, without caching, so each call asks
         * native code again.
         */
        public CoreOption[] coreGetCoreOptions() {
            return nd_retroarch_core_get_core_options();
        }

        public void coreSetCoreOption(int index, int value) {
            nd_retroarch_core_set_core_option(index, value);
        }

        public CoreInfo coreGetCoreInfo() {
            return nd_retroarch_core_get_core_info();
        }
        /**
         * The port and values array go to native code unchanged, with no length or range check in
         * Java.
         */
        public void keyAnalog(int port, int values[]){
            nd_retroarch_key_analog(port, values);
        }
        public int getGameState() {
            return nd_retroarch_game_get_state();
        }

    }
    /**
     * 设置窗口。
     */
    public static native void nd_retroarch_set_window(Surface window);

    public static native void nd_retroarch_window_destroy();

    public static native void nd_retroarch_window_focus_changed(boolean hasFocus);

    public static native void nd_retroarch_init(String[] args, NdNativeCallback nativeCallback);

    public static native void nd_retroarch_run();

    public static native void nd_retroarch_press_key(boolean grabbed, short player, short value);

    /**
     * 设置游戏 rom。
     *
     * @param rom  rom 的路径
     * @param core core 的路径
     */
    public static native void nd_retroarch_set_game(String rom, String core);

    //退出游戏
    public static native void nd_retroarch_quit();

    public static native void nd_retroarch_game_pause();

    public static native void nd_retroarch_game_resume();

    public static native float nd_retroarch_game_get_fps();

    public static native boolean nd_retroarch_game_save(int slot);

    public static native boolean nd_retroarch_game_load(int slot);

    public static native void nd_retroarch_game_take_screenshot();

    public static native void nd_retroarch_game_set_fast_forward(boolean enable);

    public static native boolean nd_retroarch_enable_host();

    public static native boolean nd_retroarch_enable_client(String ip);

    public static native int nd_retroarch_core_get_save_type();

    public static native CoreOption[] nd_retroarch_core_get_core_options();

    public static native void nd_retroarch_core_set_core_option(int index, int value);

    public static native CoreInfo nd_retroarch_core_get_core_info();
    //摇杆设置
    public static native void  nd_retroarch_key_analog(int port, int values[]);

    public static native int nd_retroarch_game_get_state();

}
