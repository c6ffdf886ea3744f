package com.garberix.emu.game.model.bean;

/**
 * A skin chosen for a core (e.g. "PPSSPP_Skin"); a row exists while that skin is in use.
 */
public class GameSkinType {
    /**
     * The skin name is the whole row. It is null until set.
     */
    private String skinType;

    public GameSkinType() {
    }

    public GameSkinType(String skinType) {
        this.skinType = skinType;
    }

    public String getSkinType() {
        return skinType;
    }

    public void setSkinType(String skinType) {
        this.skinType = skinType;
    }
}
