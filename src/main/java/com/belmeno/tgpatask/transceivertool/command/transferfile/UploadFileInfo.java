package com.belmeno.tgpatask.transceivertool.command.transferfile;

import java.io.File;
import java.util.List;

/** A file to upload; instances sort by modification time, oldest first. */
public class UploadFileInfo implements Comparable<UploadFileInfo> {
    public File fileHandle;
    public long fileSize;
    /** In seconds. */
    public long modifyTime;

    public UploadFileInfo(File file) {
        fileHandle = file;
        fileSize = file.length();
        modifyTime = file.lastModified() / 1000;
    }

    @Override
    public int compareTo(UploadFileInfo other) {
        return Long.compare(modifyTime, other.modifyTime);
    }

    /** The files' names, comma-joined. */
    public static String getAllFileName(List<UploadFileInfo> files) {
        StringBuilder sb = new StringBuilder();
        for (UploadFileInfo info : files) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(info.fileHandle.getName());
        }
        return sb.toString();
    }
}
