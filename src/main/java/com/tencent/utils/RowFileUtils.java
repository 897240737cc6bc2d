package com.tencent.utils;

import android.content.Context;
import android.os.StatFs;
import android.util.Log;

import com.tencent.lolm.AssetItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class RowFileUtils {
    private static final String TAG = "RowFileUtils";

    /**
     * Reads an asset holding a JSON array of {"name": ..., "size": ...} entries. Returns null when
     * the asset is missing or is not such an array.
     */
    public static List<AssetItem> readJsonFileFromAsset(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            JSONArray array = new JSONArray(new String(out.toByteArray(), StandardCharsets.UTF_8));
            List<AssetItem> items = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                items.add(new AssetItem(item.getString("name"), item.getLong("size")));
            }
            return items;
        } catch (IOException | JSONException e) {
            Log.e(TAG, "readJsonFileFromAsset " + fileName + " failed: " + e);
            return null;
        }
    }

    /**
     * Returns filesDir/dirName, created if missing.
     */
    public static File createAppLibsDirectory(Context context, String dirName) {
        File dir = new File(context.getFilesDir(), dirName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * True when the volume of filesDir has at least requiredBytes available.
     */
    public static boolean hasEnoughSpace(Context context, long requiredBytes) {
        StatFs statFs = new StatFs(context.getFilesDir().getAbsolutePath());
        return statFs.getAvailableBytes() >= requiredBytes;
    }

    public static void copyFile(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
    }

    /**
     * Decompresses the Oodle-compressed file src into dst in the game's native code. Returns 0 on
     * success.
     */
    public static native int OodleDecompressFile(String src, String dst);
}
