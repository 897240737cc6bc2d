package com.syrotro.gcloud.msdk.pelronix.core.tools.apkchannel.v1;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * Reads the channel info an APK signed without the v2 scheme carries in its ZIP comment (end of central
 * directory): UTF-8 JSON {"channelId", "adjustTrackerToken"}.
 */
public class ApkExternalInfoTool {
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_SIZE = 22;

    static String readComment(File apk) throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
            long length = file.length();
            // The comment is at most 65535 bytes, so the record starts within that distance of the end.
            for (long pos = length - EOCD_SIZE; pos >= 0 && pos >= length - EOCD_SIZE - 0xffff; pos--) {
                file.seek(pos);
                if (Integer.reverseBytes(file.readInt()) != EOCD_SIGNATURE) {
                    continue;
                }
                file.seek(pos + 20);
                int commentLength = Short.reverseBytes(file.readShort()) & 0xffff;
                if (pos + EOCD_SIZE + commentLength != length) {
                    continue;
                }
                byte[] comment = new byte[commentLength];
                file.readFully(comment);
                return new String(comment, StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    static String readKey(String json, String key) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            return object.has(key) ? object.getString(key) : null;
        } catch (JSONException e) {
            return null;
        }
    }

    public static String readChannelId(File apk) throws IOException {
        return readKey(readComment(apk), "channelId");
    }

    public static String readAdjustTrackerToken(File apk) throws IOException {
        return readKey(readComment(apk), "adjustTrackerToken");
    }
}
