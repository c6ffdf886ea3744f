/*
 * Plain holder for one skin's screen placement: a no-argument constructor and a setter per field
 * let it be filled step by step, or the four-argument constructor sets everything at once.
 */
package com.garberix.emu.game.model.bean;

/**
 * Where the game screen sits under one skin: its top margin and size, keyed by the skin's game type.
 */
public class GameSkinData {
    /**
     * The key the placement is looked up by; it stays null on an object built with the empty
     * constructor until setGameType is called.
     */
    private String gameType;
    private int gameScreenMarginTop;
    private int gameScreenWidth;
    private int gameScreenHeight;

    /**
     * All three sizes start at 0 here, so a half-filled object reports a zero-sized screen.
     */
    public GameSkinData() {
    }

    public GameSkinData(String gameType, int gameScreenMarginTop, int gameScreenWidth, int gameScreenHeight) {
        this.gameType = gameType;
        this.gameScreenMarginTop = gameScreenMarginTop;
        this.gameScreenWidth = gameScreenWidth;
        this.gameScreenHeight = gameScreenHeight;
    }

    public String getGameType() {
        return gameType;
    }

    public void setGameType(String gameType) {
        this.gameType = gameType;
    }

    public int getGameScreenMarginTop() {
        return gameScreenMarginTop;
    }

    public void setGameScreenMarginTop(int gameScreenMarginTop) {
        this.gameScreenMarginTop = gameScreenMarginTop;
    }

    public int getGameScreenWidth() {
        return gameScreenWidth;
    }

    public void setGameScreenWidth(int gameScreenWidth) {
        this.gameScreenWidth = gameScreenWidth;
    }

    public int getGameScreenHeight() {
        return gameScreenHeight;
    }

    public void setGameScreenHeight(int gameScreenHeight) {
        this.gameScreenHeight = gameScreenHeight;
    }
}
