package com.rallaria.pandora.srp.util;

/**
 * Holds the callback of the optional transcoding plugin.
 */
public class VideoUtil {

    public interface OnTransCodeListener {
        void onTransResult(String newFilePath);
    }
}
