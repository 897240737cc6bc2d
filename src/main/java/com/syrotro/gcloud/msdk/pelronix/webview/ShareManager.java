package com.syrotro.gcloud.msdk.pelronix.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;

import java.util.ArrayList;
import java.util.List;

public class ShareManager {
    public static void shareToBrowser(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            MSDKLog.e("", "shareToBrowser " + url + " : " + e.getMessage());
        }
    }

    /**
     * Tells the player how a share ended: retCode 0 succeeded, else failed with that code.
     */
    public static void showToast(Context context, int retCode) {
        Toast.makeText(context, retCode == 0 ? "Share succeeded" : "Share failed (" + retCode + ")", Toast.LENGTH_SHORT).show();
    }

    /**
     * The channels of a comma list, without empty entries and NONE.
     */
    public static List<ShareAdapter.ItemData> getShareListData(Context context, String channels) {
        List<ShareAdapter.ItemData> list = new ArrayList<>();
        if (channels == null) {
            return list;
        }
        for (String channel : channels.split(",")) {
            channel = channel.trim();
            if (!channel.isEmpty() && !"NONE".equalsIgnoreCase(channel)) {
                list.add(new ShareAdapter.ItemData(channel));
            }
        }
        return list;
    }
}
