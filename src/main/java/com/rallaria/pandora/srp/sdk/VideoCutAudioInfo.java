/*
 * Plain mutable record for one clip job, passed in arrays to MMCodecSdk's cut, merge and speed
 * methods and delivered back through RecordCallback. Each constructor sets at most one field, and
 * every other field keeps its initial value until a caller assigns it.
 */
package com.rallaria.pandora.srp.sdk;

import java.util.Arrays;

public class VideoCutAudioInfo {

    public String title;
    public String destVideoPath;
    public String srcVideoPath;
    public String srcAudioFilePath;
    public String extraInfo;
    public String headerVideoPath;
    public String tailVideoPath;
    public int priority;
    public Timestamp[] timestamps;
    public float speed;
    public Timestamp[] actualTimestamps;
    /**
     * Starts at -1 rather than 0, unlike the other numeric fields.
     */
    public int eventID = -1;
    public boolean withCover;

    public VideoCutAudioInfo()
    {
    }

    public VideoCutAudioInfo(String destVideoPath)
    {
        this.destVideoPath = destVideoPath;
    }

    public VideoCutAudioInfo(Timestamp[] timestamps)
    {
        this.timestamps = timestamps;
    }

    @Override
    public String toString()
    {
        // Leaves out headerVideoPath, tailVideoPath, eventID and withCover, and prints a null
        // timestamp array as null.
        final StringBuilder sb = new StringBuilder();
        sb.append("VideoCutAudioInfo{");
        sb.append(", title='").append(title).append('\'');
        sb.append(", priority=").append(priority);
        sb.append(", speed=").append(speed);
        sb.append(", srcAudioFilePath='").append(srcAudioFilePath).append('\'');
        sb.append(", srcVideoPath='").append(srcVideoPath).append('\'');
        sb.append(", destVideoPath='").append(destVideoPath).append('\'');
        sb.append(", extraInfo='").append(extraInfo).append('\'');
        sb.append(", tss=").append(Arrays.toString(timestamps));
        sb.append(", actualTimestamps=").append(Arrays.toString(actualTimestamps));
        sb.append('}');
        return sb.toString();
    }
}
