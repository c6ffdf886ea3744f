/*
 * Describes one configurable core setting: a key, description and info text, parallel arrays of
 * allowed values and their labels, a default index, the current index and a visibility flag.
 * GameJNI's coreGetCoreOptions returns these as an array. Fields are mutable and unchecked, and
 * equality, hashing and toString cover every field, with arrays compared by content.
 */
package com.garberix.library;

import java.util.Arrays;
import java.util.Objects;

/**
 * 游戏核心设置
 */
public class CoreOption {
    private String desc;
    private String info;
    private String key;
    private String[] vals;
    /**
     * Stored separately from vals, and nothing here checks that both arrays have the same length,
     * so a label is matched to its value only by position.
     */
    private String[] val_labels;
    private int default_index;
    /**
     * Neither index is range-checked against vals. For vals of length 3, only 0 to 2 name an
     * entry, yet any int is accepted.
     */
    private int index;
    /**
     * Has no access modifier, so other classes in com.garberix.library can read and write it
     * directly as well as through the accessors.
     */
    boolean visible;

    /**
     * 构造方法
     */
    public CoreOption(String desc, String info, String key, String[] vals, String[] val_labels, int default_index, int index, boolean visible) {
        this.desc = desc;
        this.info = info;
        this.key = key;
        this.vals = vals;
        this.val_labels = val_labels;
        this.default_index = default_index;
        this.index = index;
        this.visible = visible;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Returns the stored array itself, so changing its elements changes this option and its hash.
     */
    public String[] getVals() {
        return vals;
    }

    public void setVals(String[] vals) {
        this.vals = vals;
    }

    public String[] getVal_labels() {
        return val_labels;
    }

    public void setVal_labels(String[] val_labels) {
        this.val_labels = val_labels;
    }

    public int getDefault_index() {
        return default_index;
    }

    public void setDefault_index(int default_index) {
        this.default_index = default_index;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CoreOption that = (CoreOption) o;
        return default_index == that.default_index && index == that.index && visible == that.visible && Objects.equals(desc, that.desc) && Objects.equals(info, that.info) && Objects.equals(key, that.key) && Arrays.equals(vals, that.vals) && Arrays.equals(val_labels, that.val_labels);
    }

    @Override
    public int hashCode() {
        // Arrays are left out of Objects.hash because an array's own hashCode is based on
        // identity. Folding in Arrays.hashCode with the 31 multiplier makes two options with equal
        // array contents hash the same, matching equals.
        int result = Objects.hash(desc, info, key, default_index, index, visible);
        result = 31 * result + Arrays.hashCode(vals);
        result = 31 * result + Arrays.hashCode(val_labels);
        return result;
    }

    @Override
    public String toString() {
        return "CoreOption{" +
                "desc='" + desc + '\'' +
                ", info='" + info + '\'' +
                ", key='" + key + '\'' +
                ", vals=" + Arrays.toString(vals) +
                ", val_labels=" + Arrays.toString(val_labels) +
                ", default_index=" + default_index +
                ", index=" + index +
                ", visible=" + visible +
                '}';
    }
}
