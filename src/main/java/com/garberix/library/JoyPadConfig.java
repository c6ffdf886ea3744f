package com.garberix.library;

/**
 * 游戏手柄键码
 */
public class JoyPadConfig {
    //B键
    public static final int RETRO_DEVICE_ID_JOYPAD_B = 0;
    //Y键
    public static final int RETRO_DEVICE_ID_JOYPAD_Y = 1;
    //SELECT键
    public static final int RETRO_DEVICE_ID_JOYPAD_SELECT = 2;
    //START键
    public static final int RETRO_DEVICE_ID_JOYPAD_START = 3;
    //UP键
    public static final int RETRO_DEVICE_ID_JOYPAD_UP = 4;
    //DOWN键
    public static final int RETRO_DEVICE_ID_JOYPAD_DOWN = 5;
    //LEFT键
    public static final int RETRO_DEVICE_ID_JOYPAD_LEFT = 6;
    //RIGHT键
    public static final int RETRO_DEVICE_ID_JOYPAD_RIGHT = 7;
    //A键
    public static final int RETRO_DEVICE_ID_JOYPAD_A = 8;
    //X键
    public static final int RETRO_DEVICE_ID_JOYPAD_X = 9;
    //L键
    public static final int RETRO_DEVICE_ID_JOYPAD_L = 10;
    //R键
    public static final int RETRO_DEVICE_ID_JOYPAD_R = 11;
    //L2键
    public static final int RETRO_DEVICE_ID_JOYPAD_L2 = 12;
    //R2键
    public static final int RETRO_DEVICE_ID_JOYPAD_R2 = 13;
    //L3键
    public static final int RETRO_DEVICE_ID_JOYPAD_L3 = 14;
    //R3键
    public static final int RETRO_DEVICE_ID_JOYPAD_R3 = 15;

}
