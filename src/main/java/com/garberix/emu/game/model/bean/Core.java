package com.garberix.emu.game.model.bean;

/**
 * 内核: one emulator core (.so), keyed by the md5 of its file.
 */
public class Core {
    private String md5Code;
    private String name;
    private String corePath;

    public Core() {
    }

    public Core(String md5Code, String name, String corePath) {
        this.md5Code = md5Code;
        this.name = name;
        this.corePath = corePath;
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

    public String getCorePath() {
        return corePath;
    }

    public void setCorePath(String corePath) {
        this.corePath = corePath;
    }

    /**
     * Cores found by a scan have no md5 yet and are copied into the core folder under their file
     * name, so two cores with the same file name count as one.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Core)) return false;
        Core core = (Core) o;
        // Equality looks only at name. md5Code and corePath are ignored, and two null names count
        // as equal.
        return name != null ? name.equals(core.name) : core.name == null;
    }

    @Override
    public int hashCode() {
        // Must stay on name alone to match equals. A null name hashes to 0.
        return name != null ? name.hashCode() : 0;
    }
}
