package com.garberix.emu.game.model.bean;

/**
 * 按键映射: the key layout saved for one core and game type; the id is the md5 of coreType
 * followed by gameType.
 */
public class Mapping {
    /**
     * The constructor takes the id as given and does not derive it from coreType and gameType, so
     * keeping them in step is the caller's job. Example: coreType "PicoDrive" with gameType "md"
     * gives the md5 of "PicoDrivemd".
     */
    private String id;
    private String coreType;
    private String gameType;
    private String mappingJson;

    public Mapping() {
    }

    public Mapping(String id, String coreType, String gameType, String mappingJson) {
        this.id = id;
        this.coreType = coreType;
        this.gameType = gameType;
        this.mappingJson = mappingJson;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCoreType() {
        return coreType;
    }

    public void setCoreType(String coreType) {
        this.coreType = coreType;
    }

    public String getGameType() {
        return gameType;
    }

    public void setGameType(String gameType) {
        this.gameType = gameType;
    }

    public String getMappingJson() {
        return mappingJson;
    }

    public void setMappingJson(String mappingJson) {
        this.mappingJson = mappingJson;
    }
}
