/*
 * Plain holder for one save state: the id, name, screenshot path, state file, save slot, owning
 * game's md5 and creation time. It can be built empty and filled through the setters, or built
 * whole through the seven-argument constructor. It has no logic of its own.
 */
package com.garberix.emu.game.model.bean;

/**
 * 存档: one save state of a game; reference is the save slot, cover the screenshot, file the state.
 */
public class History {
    private String id;
    private String name;
    private String cover;
    private String file;
    /**
     * A boxed Integer, so the slot can be null when none is set, unlike createTime, which falls
     * back to 0.
     */
    private Integer reference;
    /**
     * Names the owning game by an md5 string, the same kind of key Game uses.
     */
    private String gameMd5;
    /**
     * A long; it stays 0 until a value is given through the constructor or setCreateTime.
     */
    private long createTime;

    public History() {
    }

    public History(String id, String name, String cover, String file, Integer reference, String gameMd5, long createTime) {
        this.id = id;
        this.name = name;
        this.cover = cover;
        this.file = file;
        this.reference = reference;
        this.gameMd5 = gameMd5;
        this.createTime = createTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public Integer getReference() {
        return reference;
    }

    public void setReference(Integer reference) {
        this.reference = reference;
    }

    public String getGameMd5() {
        return gameMd5;
    }

    public void setGameMd5(String gameMd5) {
        this.gameMd5 = gameMd5;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
