package com.syrotro.gcloud.msdk.pelronix.core.tools.apkchannel.v2;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Reads the channel info a v2/v3-signed APK carries as the value of ID 0x71777777 in its APK Signing Block (the
 * block just before the ZIP central directory): UTF-8 JSON {"channelId", "adjustTrackerToken"}.
 */
public class ApkChannelTool {
    private static final int CHANNEL_ID = 0x71777777;
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_SIZE = 22;
    private static final byte[] MAGIC = "APK Sig Block 42".getBytes(StandardCharsets.US_ASCII);

    private static ByteBuffer read(RandomAccessFile file, long pos, int size) throws IOException {
        byte[] bytes = new byte[size];
        file.seek(pos);
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }

    static String readValue(String apkPath) throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(apkPath, "r")) {
            long length = file.length();
            long centralDirectory = -1;
            for (long pos = length - EOCD_SIZE; pos >= 0 && pos >= length - EOCD_SIZE - 0xffff; pos--) {
                ByteBuffer eocd = read(file, pos, EOCD_SIZE);
                if (eocd.getInt(0) == EOCD_SIGNATURE && pos + EOCD_SIZE + (eocd.getShort(20) & 0xffff) == length) {
                    centralDirectory = eocd.getInt(16) & 0xffffffffL;
                    break;
                }
            }
            if (centralDirectory < 24) {
                return null;
            }
            // Block: size (8), pairs, size again (8), magic (16); the size counts all but the first field.
            ByteBuffer footer = read(file, centralDirectory - 24, 24);
            byte[] magic = new byte[16];
            footer.position(8);
            footer.get(magic);
            if (!java.util.Arrays.equals(magic, MAGIC)) {
                return null;
            }
            long blockSize = footer.getLong(0);
            long start = centralDirectory - blockSize - 8;
            if (blockSize < 24 || start < 0) {
                return null;
            }
            ByteBuffer pairs = read(file, start + 8, (int) (blockSize - 24));
            while (pairs.remaining() >= 12) {
                long pairLength = pairs.getLong();
                int id = pairs.getInt();
                int valueLength = (int) pairLength - 4;
                if (valueLength < 0 || valueLength > pairs.remaining()) {
                    return null;
                }
                if (id == CHANNEL_ID) {
                    byte[] value = new byte[valueLength];
                    pairs.get(value);
                    return new String(value, StandardCharsets.UTF_8);
                }
                pairs.position(pairs.position() + valueLength);
            }
        }
        return null;
    }

    private static String readKey(String json, String key) {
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

    public static String readChannel(String apkPath) throws IOException {
        return readKey(readValue(apkPath), "channelId");
    }

    public static String readAdjustTrackerToken(String apkPath) throws IOException {
        return readKey(readValue(apkPath), "adjustTrackerToken");
    }
}
