package com.tencent.lolm;

/**
 * One entry of the asset config of compressed native libraries: the file name and its size once
 * decompressed.
 */
public class AssetItem {
    private final String name;
    private final long size;

    public AssetItem(String name, long size) {
        this.name = name;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }
}
