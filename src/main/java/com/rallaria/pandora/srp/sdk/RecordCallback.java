/*
 * Receives timestamp arrays and status values for recorders given to MMCodecSdk.SetCallback or
 * StartRecord.
 */
package com.rallaria.pandora.srp.sdk;

public interface RecordCallback {
     void onVideoTime(long[][] originalTimeStamp, long[][] trueTimeStamp, VideoCutAudioInfo[] infos);
     void onStatus(int status, int speed, VideoCutAudioInfo[] infos);
}
