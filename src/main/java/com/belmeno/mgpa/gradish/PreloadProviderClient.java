/*
 * Implements ChannelProber by talking to a preload content provider through an unstable
 * ContentProviderClient that each method acquires for itself. Support detection, lookup of a
 * downloaded file by MD5 and record deletion all go through a game_source URI, and its query
 * string selects the operation. Cursors and clients are closed in finally blocks. Exceptions are
 * printed and turned into a negative result, either false or the string "none", rather than
 * thrown. The state-change and switch callbacks are empty, and batch support is always reported as
 * false.
 */
package com.belmeno.mgpa.gradish;

import android.content.ContentProviderClient;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.CloserUtil;
import com.belmeno.mgpa.toolkit.util.DeviceUtil;
import com.belmeno.mgpa.toolkit.util.FileUtil;
import com.belmeno.mgpa.toolkit.util.SdkUtil;

import java.io.File;
import java.util.List;

public class PreloadProviderClient implements ChannelProber {


    /**
     * Returns null when no provider is registered for the authority, and callers check for that.
     * The client is unstable, so if the provider's process dies, the failure shows up as an
     * exception on the call instead of taking this process down.
     */
    private ContentProviderClient getProviderClient() {
        Uri CONTENT_URI_PRELOAD = Uri.parse("content://com.xiaomi.gamecenter.preload/");
        return AppUtil.getAppContext().getContentResolver().acquireUnstableContentProviderClient(CONTENT_URI_PRELOAD);
    }

    /**
     * @return 小写的设备厂商名称
     */
    @Override
    public String getManufacturer() {
        return DeviceUtil.getProductManufacture().toLowerCase();
    }

    @Override
    public boolean querySupport() {

        ContentProviderClient client = null;
        Cursor cursor = null;
        try {
            client = getProviderClient();
            if (client == null) {
                return false;
            }
            Uri CONTENT_URI_PRELOAD_GAME_SOURCES = Uri.parse("content://com.xiaomi.gamecenter.preload/game_source?query=support");
            cursor = client.query(CONTENT_URI_PRELOAD_GAME_SOURCES, null, null, null, null);

            // Only the first column of the first row is read. Any code except 2 counts as
            // supported, while a null or empty cursor falls through to false.
            if (cursor != null && cursor.moveToFirst()) {
                int resCode = cursor.getInt(0);
                return resCode != 2;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            CloserUtil.close(cursor);
            CloserUtil.close(client);
        }
        return false;
    }


    @Override
    public String getFileUriByMd5(String fileMD5, String saveDir) {

        ContentProviderClient client = null;
        Cursor cursor = null;
        try {
            client = getProviderClient();
            if (client == null) {
                return "none";
            }

            // The hash is added as an extra parameter, giving game_source?query=list&md5=<hash>,
            // and Uri.Builder handles the encoding.
            Uri CONTENT_URI_PRELOAD_GAME_SOURCES = Uri.parse("content://com.xiaomi.gamecenter.preload/game_source?query=list").buildUpon()
                    .appendQueryParameter("md5", fileMD5)
                    .build();
            cursor = client.query(CONTENT_URI_PRELOAD_GAME_SOURCES, null, null, null, null);

            if (cursor == null) {
                return "none";
            }

            int indexMd5 = cursor.getColumnIndex("md5");
            int indexFileUri = cursor.getColumnIndex("fileUri");
            int indexState = cursor.getColumnIndex("state");

            // All three columns must exist. A result missing any of them returns "none" before
            // getString could be called with index -1.
            if (indexMd5 < 0 || indexFileUri < 0 || indexState < 0) {
                return "none";
            }

            String md5;
            String fileUri;
            int state;
            // The cursor starts before the first row, so moveToNext visits every row from the
            // first.
            while (cursor.moveToNext()) {
                md5 = cursor.getString(indexMd5);
                fileUri = cursor.getString(indexFileUri);
                state = cursor.getInt(indexState);
                // The first row that passes all three tests wins: its md5 matches ignoring case,
                // its state is 2 and its fileUri is non-empty. If no row passes, the method ends
                // with "none".
                if (fileMD5.equalsIgnoreCase(md5) && state == 2 && !TextUtils.isEmpty(fileUri)) {
                    return fileUri;
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            CloserUtil.close(cursor);
            CloserUtil.close(client);
        }
        return "none";
    }

    @Override
    public void deleteFinishedRecords(boolean auto) {
        ContentProviderClient client = null;
        try {
            //读取nodelete文件存在则不删除
            String path = SdkUtil.getPreDownloadDir() + File.separator + "noDeletePD.tmp";
            // A noDeletePD.tmp marker file in the pre-download directory suppresses deletion
            // whatever value auto has.
            if (FileUtil.isFileExsits(new File(path))) {
                return;
            }
            client = getProviderClient();
            String where = "";
            // auto=true targets finished=true records and false targets finished=false. The
            // provider reads this from the query string because the selection arguments passed to
            // delete are null.
            if (auto) {
                where = "?finished=true";
            } else {
                where = "?finished=false";
            }
            Uri CONTENT_URI_PRELOAD = Uri.parse("content://com.xiaomi.gamecenter.preload/game_source" + where);
            client.delete(CONTENT_URI_PRELOAD, null, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            CloserUtil.close(client);
        }
    }

    @Override
    public void onPreloadStateChanged(String fileMD5, boolean isCanceled, String downloadedPath) {

    }

    @Override
    public boolean supportsBatch(List resourceIds) {
        return false;
    }

    @Override
    public void onSwitchChanged(boolean isOpen) {

    }
}
