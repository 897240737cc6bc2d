package com.tencent.facebook;

/** What FBShareVideoPlugin shares. */
public class FBPostVideoItem {
    public final String path;

    public FBPostVideoItem(String path) {
        this.path = path;
    }
}
