package com.garberix.emu.game.model.bean;

import android.text.TextUtils;

import java.io.File;

/**
 * 游戏: one game on the shelf, keyed by the md5 of its file. Stored by GameDao, passed between
 * screens as JSON and posted on EventBus.
 */
public class Game {
    /**
     * md5Code is the key, but equals and hashCode are not overridden, so two separately loaded
     * copies of one game compare unequal.
     */
    private String md5Code;
    private String name;
    private String cover;
    private String gamePath;
    private String corePath;
    private long modifyTime;
    private String initials;
    private String gameType;
    private String lastHistory;
    /**
     * Boxed, so it can be null. The constructor and getter pass a null through unchanged.
     */
    private Integer iconResource;

    public Game() {
    }

    public Game(String md5Code, String name, String cover, String gamePath, String corePath, long modifyTime,
                String initials, String gameType, String lastHistory, Integer iconResource) {
        this.md5Code = md5Code;
        this.name = name;
        this.cover = cover;
        this.gamePath = gamePath;
        this.corePath = corePath;
        this.modifyTime = modifyTime;
        this.initials = initials;
        this.gameType = gameType;
        this.lastHistory = lastHistory;
        this.iconResource = iconResource;
    }

    /**
     * Only a game with its key and its file path may be stored.
     */
    public boolean canSave() {
        // TextUtils.isEmpty counts null and "" alike, so either one blocks saving.
        return !TextUtils.isEmpty(md5Code) && !TextUtils.isEmpty(gamePath);
    }

    /**
     * A game plays only with a core set whose file is still there.
     */
    public boolean canPlay() {
        // Checks the disk on each call, so a core deleted after the game was stored makes this
        // false.
        return !TextUtils.isEmpty(corePath) && new File(corePath).exists();
    }

    public boolean hasCover() {
        // An empty string counts as no cover, the same as null.
        return !TextUtils.isEmpty(cover);
    }

    /**
     * lastHistory is the screenshot of the latest save state, shown when there is no cover.
     */
    public boolean hasHistory() {
        return !TextUtils.isEmpty(lastHistory);
    }

    /**
     * One line for the log: what a launch or a save needs to know about the game.
     */
    public String toMess() {
        // Leaves out cover, modifyTime, initials and iconResource.
        return "Game{md5Code=" + md5Code + ", name=" + name + ", gameType=" + gameType
                + ", gamePath=" + gamePath + ", corePath=" + corePath + ", lastHistory=" + lastHistory + "}";
    }

    public String getMd5Code() {
        return md5Code;
    }

    public void setMd5Code(String md5Code) {
        this.md5Code = md5Code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getGamePath() {
        return gamePath;
    }

    public void setGamePath(String gamePath) {
        this.gamePath = gamePath;
    }

    public String getCorePath() {
        return corePath;
    }

    public void setCorePath(String corePath) {
        this.corePath = corePath;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getInitials() {
        return initials;
    }

    public void setInitials(String initials) {
        this.initials = initials;
    }

    public String getGameType() {
        return gameType;
    }

    public void setGameType(String gameType) {
        this.gameType = gameType;
    }

    public String getLastHistory() {
        return lastHistory;
    }

    public void setLastHistory(String lastHistory) {
        this.lastHistory = lastHistory;
    }

    public Integer getIconResource() {
        return iconResource;
    }

    public void setIconResource(Integer iconResource) {
        this.iconResource = iconResource;
    }
}
