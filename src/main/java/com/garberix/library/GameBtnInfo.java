package com.garberix.library;

/**
 * 按键描述: one input the running core declares (libretro's input descriptor), created by the
 * native side and handed to NdNativeCallback.getInputDesc.
 */
public class GameBtnInfo {

    /**
     * There are no getters; only toString reads these values.
     */
    private int port;
    private int device;
    private int index;
    private int id;
    private String description;

    public GameBtnInfo(int port, int device, int index, int id, String description) {
        this.port = port;
        this.device = device;
        this.index = index;
        this.id = id;
        this.description = description;
    }

    @Override
    public String toString() {
        return "GameBtnInfo{" +
                "port=" + port +
                ", device=" + device +
                ", index=" + index +
                ", id=" + id +
                ", description='" + description + '\'' +
                '}';
    }
}
