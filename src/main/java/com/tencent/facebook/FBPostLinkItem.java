package com.tencent.facebook;

/** What FBShareLinkPlugin shares. */
public class FBPostLinkItem {
    public final String url;

    public FBPostLinkItem(String url) {
        this.url = url;
    }
}
