/*
 * Holds a core's library name, version and accepted file extensions as three mutable strings.
 * Equality is value-based, so two instances built from the same strings compare and hash alike.
 * GameJNI's coreGetCoreInfo returns one of these from the native side.
 */
package com.garberix.library;

import java.util.Objects;

/**
 * 游戏核心信息
 */
public class CoreInfo {


    private String libraryName;
    private String libraryVersion;
    /**
     * Kept as a single string; nothing here splits it into separate extensions.
     */
    private String validExtensions;

    /**
     * 构造方法
     */
    public CoreInfo(String libraryName, String libraryVersion, String validExtensions) {
        this.libraryName = libraryName;
        this.libraryVersion = libraryVersion;
        this.validExtensions = validExtensions;
    }

    public String getLibraryName() {
        return libraryName;
    }

    public void setLibraryName(String libraryName) {
        this.libraryName = libraryName;
    }

    public String getLibraryVersion() {
        return libraryVersion;
    }

    public void setLibraryVersion(String libraryVersion) {
        this.libraryVersion = libraryVersion;
    }


    public String getValidExtensions() {
        return validExtensions;
    }


    public void setValidExtensions(String validExtensions) {
        this.validExtensions = validExtensions;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CoreInfo coreInfo = (CoreInfo) o;
        // Objects.equals makes each comparison null-safe, so two instances whose matching fields
        // are both null are equal.
        return Objects.equals(libraryName, coreInfo.libraryName) && Objects.equals(libraryVersion, coreInfo.libraryVersion) && Objects.equals(validExtensions, coreInfo.validExtensions);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals. Because setters change them, an instance should
        // not be modified while it sits in a hash-based collection.
        return Objects.hash(libraryName, libraryVersion, validExtensions);
    }

    @Override
    public String toString() {
        return "CoreInfo{" +
                "libraryName='" + libraryName + '\'' +
                ", libraryVersion='" + libraryVersion + '\'' +
                ", validExtensions='" + validExtensions + '\'' +
                '}';
    }
}
