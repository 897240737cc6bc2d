package com.tencent.pandora.srp.sdk;

/**
 * Receives recording events from native code; passed to SetCallback and StartRecord.
 */
public interface RecordCallback {
     void onVideoTime(long[][] index);
     void onStatus(int index, int type);
}
