/*
 * Offers blocking HTTP helpers: a file download and simple GET and POST calls that return the
 * status and body as text. The download writes to a temporary file in the target directory and
 * renames it only after the whole stream has been copied. A failed request leaves no partial file
 * behind. GET and POST never throw for network or stream errors; they catch them and return a
 * Response whose status is HTTP_STATE_CODE_IO_ERROR and whose content is the exception text. Each
 * call opens, then closes and disconnects, its own connection.
 */
package com.syrotro.gcloud.msdk.popup.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

    public static final int HTTP_STATE_CODE_SUCC = 0;
    public static final int HTTP_STATE_CODE_IO_ERROR = -1;

    /**
     * Treats the last path segment of outDir as the file name, not as a folder: "/data/x/img"
     * downloads into "/data/x" as "img".
     */
    public static boolean downloadFile(Uri uri, String outDir) {
        return downloadFile(uri, new File(outDir));
    }

    public static boolean downloadFile(Uri uri, File outFile) {
        // A File with no parent gives a null outDir, which the empty check in the three-argument
        // overload rejects.
        return downloadFile(uri, outFile.getParent(), outFile.getName());
    }

    public static boolean downloadFile(Uri uri, String outDir, String fileName) {
        if (uri == null) {
            MSDKPopupLog.e("downloadFile failed: uri is null!");
            return false;
        }

        if (TextUtils.isEmpty(outDir)) {
            MSDKPopupLog.e("downloadFile failed: outDir is empty!");
            return false;
        }

        if (TextUtils.isEmpty(fileName)) {
            MSDKPopupLog.e("downloadFile failed: fileName is empty!");
            return false;
        }

        // Missing directories are created, parents included; a failed mkdirs stops the download
        // before any network access.
        File f = new File(outDir);
        if (!f.exists()) {
            if (!f.mkdirs()) {
                MSDKPopupLog.e("downloadFile failed: can not mkdirs dir");
                return false;
            }
        }

        //start http request
        HttpURLConnection connection = null;
        InputStream is = null;
        OutputStream os = null;
        File tmpFile = null;
        boolean ret = false;

        try {
            URL url = new URL(uri.toString());
            connection = (HttpURLConnection) url.openConnection();
            // The 15000 ms timeout applies only to opening the connection.
            connection.setConnectTimeout(15000);
            is = connection.getInputStream();

            // The millisecond prefix gives the temp file a name other than the final one, e.g.
            // "1234" + "a.png" becomes "1234a.png", so an existing file with the final name stays
            // untouched until the copy is done.
            tmpFile = new File(outDir, System.currentTimeMillis() + fileName);
            if (tmpFile.exists()) {
                tmpFile.delete();
            }

            if (tmpFile.createNewFile()) {
                os = new FileOutputStream(tmpFile);
                byte[] buf = new byte[4096];
                int count;
                // read returns -1 at end of stream, which ends the loop.
                while ((count = is.read(buf)) > 0) {
                    os.write(buf, 0, count);
                }
                os.flush();
            } else {
                MSDKPopupLog.e("downloadFile failed: can not create tmpFile");
                // This return still runs the finally block, so the stream and the connection are
                // closed.
                return ret;
            }

        } catch (Exception e) {
            MSDKPopupLog.e("downloadFile failed: " + e.toString());
            // Removes a partially written temp file so a failed download leaves nothing behind.
            if (tmpFile != null && tmpFile.exists()) {
                tmpFile.delete();
            }
            return ret;
        } finally {
            try {
                CloseableUtils.closeIO(is, os);
            } catch (IOException e) {
                MSDKPopupLog.e("closeIO failed: " + e.toString());
            }
            if (connection != null) {
                try {
                    connection.disconnect();
                }catch (Exception e) {
                    MSDKPopupLog.e("disconnect failed: " + e.toString());
                }
            }
        }

        // tmpFile is non-null here, because every path that could leave it null has already
        // returned.
        if (!tmpFile.exists()) {
            return ret;
        }

        // Moves the finished temp file to its final name; the delete clears the temp path if it is
        // still there.
        tmpFile.renameTo(new File(outDir, fileName));
        tmpFile.delete();
        ret = true;

        return ret;
    }

    /**
     * HttpURLConnection throws from getInputStream on error statuses such as 404, so those end up
     * as HTTP_STATE_CODE_IO_ERROR rather than as their own status code.
     */
    public static Response doGet(Uri uri) {
        HttpURLConnection connection = null;
        InputStream is = null;
        ByteArrayOutputStream os = null;
        Response res = null;

        try {
            URL url = new URL(uri.toString());
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(15000);
            connection.setRequestMethod("GET");
            is = connection.getInputStream();
            byte[] data = new byte[4096];
            int count;
            os = new ByteArrayOutputStream();
            while ((count = is.read(data)) > 0) {
                os.write(data, 0, count);
            }
            os.flush();
            // The body bytes are turned into a String with the platform default charset.
            res = new Response(connection.getResponseCode(), os.toString());
        } catch (Exception ex) {
            MSDKPopupLog.e("doGet failed: " + ex.toString());
            res = new Response(HTTP_STATE_CODE_IO_ERROR, ex.toString());
        } finally {
            try {
                CloseableUtils.closeIO(is, os);
            } catch (IOException e) {
                MSDKPopupLog.e("doGet, closeIO failed: " + e.toString());
            }
            if (connection != null) {
                try {
                    connection.disconnect();
                }catch (Exception e) {
                    MSDKPopupLog.e("doGet, disconnect failed: " + e.toString());
                }
            }
        }
        return res;
    }

    public static Response doPost(Uri uri, String data) {
        HttpURLConnection connection = null;
        InputStream is = null;
        ByteArrayOutputStream os = null;
        Response res = null;
        try {
            URL url = new URL(uri.toString());
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            // Closing the writer sends the whole body, which must happen before getInputStream
            // reads the reply. A null data makes write throw, and the outer catch turns that into
            // an error Response.
            connection.connect();
            BufferedWriter bw = new BufferedWriter(
                    new OutputStreamWriter(connection.getOutputStream(), "UTF-8"));
            // data is sent as is, under a JSON content type; its format is not checked.
            bw.write(data);
            try {
                CloseableUtils.closeIO(bw);
            } catch (IOException ex) {
                MSDKPopupLog.e("doPost, close writer failed: " + ex.toString());
            }
            is = connection.getInputStream();
            byte[] d = new byte[4096];
            int count;
            os = new ByteArrayOutputStream();
            while ((count = is.read(d)) > 0) {
                os.write(d, 0, count);
            }
            os.flush();
            res = new Response(connection.getResponseCode(), os.toString());
        } catch (Exception ex) {
            MSDKPopupLog.e("doPost failed: " + ex.toString());
            res = new Response(HTTP_STATE_CODE_IO_ERROR, ex.toString());
        } finally {
            try {
                CloseableUtils.closeIO(is, os);
            } catch (IOException e) {
                MSDKPopupLog.e("doPost, closeIO failed: " + e.toString());
            }
            if (connection != null) {
                try {
                    connection.disconnect();
                }catch (Exception e) {
                    MSDKPopupLog.e("doPost, disconnect failed: " + e.toString());
                }
            }
        }
        return res;
    }

    /**
     * status holds either an HTTP code or HTTP_STATE_CODE_IO_ERROR, and content holds either the
     * body or the exception text, so a caller must check status before reading content.
     */
    public static class Response {
        public static final int HTTP_OK = 200;
        public int status;
        public String content;

        public Response(final int status, final String content) {
            this.status = status;
            this.content = content;
        }
    }
}
