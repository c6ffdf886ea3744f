/*
 * Holds one game's entry for a market list as mutable fields, each with a plain getter and setter:
 * id, icon number, display name, file name, type, download URL, status code, storage path, two
 * Long size values, a text file size and a visibility flag. No field is validated or derived from
 * another, and every value, including null, is stored exactly as given.
 */
package com.garberix.emu.room.model.bean;

public class GameMarketBean {
    private String gameId;//游戏id
    private Integer gameIcon;//游戏icon
    private String gameName;//游戏名称
    private String gameFileName;//游戏文件名
    private String gameType;//游戏类型
    private String gameUrl;//游戏下载地址
    private Integer gameStatus;//游戏状态
    private String gamePath;//游戏存放路径
    private Long gameSize;//游戏大小
    private Long gameLength;//游戏长度
    /**
     * Defaults to true only for objects built with the no-argument constructor. The full
     * constructor overwrites it with its last argument, so passing null there leaves the flag
     * null.
     */
    private Boolean isVisiable = true;//是否显示
    private String gameFileSize;//游戏文件大小
    public GameMarketBean() {
    }

    /**
     * The last two parameters are not in field order: gameFileSize comes before isVisiable, so
     * take care with those trailing arguments when calling.
     */
    public GameMarketBean(String gameId, Integer gameIcon, String gameName, String gameFileName, String gameType, String gameUrl, Integer gameStatus, String gamePath, Long gameSize, Long gameLength, String gameFileSize, Boolean isVisiable) {
        this.gameId = gameId;
        this.gameIcon = gameIcon;
        this.gameName = gameName;
        this.gameFileName = gameFileName;
        this.gameType = gameType;
        this.gameUrl = gameUrl;
        this.gameStatus = gameStatus;
        this.gamePath = gamePath;
        this.gameSize = gameSize;
        this.gameLength = gameLength;
        this.gameFileSize = gameFileSize;
        this.isVisiable = isVisiable;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public Integer getGameIcon() {
        return gameIcon;
    }

    public void setGameIcon(Integer gameIcon) {
        this.gameIcon = gameIcon;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getGameFileName() {
        return gameFileName;
    }

    public void setGameFileName(String gameFileName) {
        this.gameFileName = gameFileName;
    }

    public String getGameType() {
        return gameType;
    }

    public void setGameType(String gameType) {
        this.gameType = gameType;
    }

    public String getGameUrl() {
        return gameUrl;
    }

    public void setGameUrl(String gameUrl) {
        this.gameUrl = gameUrl;
    }

    public Integer getGameStatus() {
        return gameStatus;
    }

    public void setGameStatus(Integer gameStatus) {
        this.gameStatus = gameStatus;
    }

    public String getGamePath() {
        return gamePath;
    }

    public void setGamePath(String gamePath) {
        this.gamePath = gamePath;
    }

    public Long getGameSize() {
        return gameSize;
    }

    public void setGameSize(Long gameSize) {
        this.gameSize = gameSize;
    }

    public Long getGameLength() {
        return gameLength;
    }

    public void setGameLength(Long gameLength) {
        this.gameLength = gameLength;
    }

    /**
     * This pair and getIsVisiable/setIsVisiable both read and write the same isVisiable field, so
     * either naming reaches one value. The value is a boxed Boolean, and unboxing a null result
     * into a boolean throws NullPointerException.
     */
    public Boolean getVisiable() {
        return isVisiable;
    }

    public void setVisiable(Boolean visiable) {
        isVisiable = visiable;
    }

    public Boolean getIsVisiable() {
        return isVisiable;
    }

    public void setIsVisiable(Boolean visiable) {
        isVisiable = visiable;
    }

    public String getGameFileSize() {
        return gameFileSize;
    }

    public void setGameFileSize(String gameFileSize) {
        this.gameFileSize = gameFileSize;
    }
}
