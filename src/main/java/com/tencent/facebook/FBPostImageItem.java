package com.tencent.facebook;

/** What FBShareImagePlugin shares. */
public class FBPostImageItem {
    public final String path;

    public FBPostImageItem(String path) {
        this.path = path;
    }
}
