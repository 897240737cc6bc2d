/*
 * Uploads locally stored report files to object storage with a signed HTTP PUT, and also offers a
 * general-purpose POST helper. report2Cos maps a report type to a file name and prefix, report
 * reads that app-private file into memory, CosTokenManager stamps a fresh upload path, and
 * requestAttachUpload sends the bytes through executeAttachUploadPut and checks for HTTP 200.
 * initOnce must run first, because the singleton holds the Context used to find the files.
 * request, executePost and readResponse form the POST path, which stores the headers of the last
 * successful response in responseHeaders.
 */
package com.valneria.gpm.reporter;

import android.content.Context;
import android.net.TrafficStats;
import android.os.SystemClock;

import com.valneria.gpm.constants.APMConstant;
import com.valneria.gpm.utils.AttachmentUtil;
import com.valneria.gpm.utils.FileUtil;
import com.valneria.gpm.utils.GPMLogger;
import com.valneria.gpm.utils.HttpProxyUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class RequestCosImp {

    /**
     * Stays null until initOnce runs; until then report2Cos returns false.
     */
    private static RequestCosImp instance = null;

    private RequestCosImp(Context context) {
        mContext = context;
    }

    /**
     * Later calls keep the first Context and ignore their argument.
     */
    public static void initOnce(Context context) {
        if (instance == null) {
            instance = new RequestCosImp(context);
        }
    }

    /**
     * reportDataType is compared with enum ordinals. kBinDataCos uploads "valneria_bin_report"
     * with no prefix, and kSceneDataCos uploads "valneria_report" under the prefix "Perf_". Any
     * other value, a missing instance or an exception gives false.
     */
    public static boolean report2Cos(int reportDataType) {
        try {
            if (instance != null) {
                if (reportDataType == APMConstant.ReportType.kBinDataCos.ordinal()) {
                    return instance.report("valneria_bin_report", "");

                } else if (reportDataType == APMConstant.ReportType.kSceneDataCos.ordinal()) {
                    return instance.report("valneria_report", "Perf_");
                }
            }
        } catch (Exception e) {
            GPMLogger.e(e.getMessage());
        }

        return false;
    }

    /**
     * filename names an app-private file. A missing file, an empty one or unreadable content stops
     * the upload before any network use, and every case except a null Context is logged. fileHead
     * becomes the start of the object name.
     */
    public boolean report(String filename, String fileHead) {
        if (mContext == null) {
            return false;
        }

        if (!FileUtil.checkFileExists(mContext, filename)) {
            GPMLogger.e("cannot stat file: " + filename);
            return false;
        }

        File file = mContext.getFileStreamPath(filename);
        if (file.length() == 0) {
            GPMLogger.e("file length is 0: " + filename);
            return false;
        }

        byte[] fileBytes = FileUtil.readFile2Bytes(file);
        if (fileBytes == null) {
            GPMLogger.e("file byte is null: " + filename);
            return false;
        }

        // A new path and URL are stamped on the shared token before each upload, so each upload
        // gets its own random object name.
        return requestAttachUpload(fileBytes, CosTokenManager.getInstance().updatePayloadFileName(fileHead));
    }

    /**
     * Returns the body of an HTTP 200 response and null in every other case. Null connections,
     * IOExceptions and codes that are neither 200 nor a redirect just end the current pass.
     */
    public byte[] request(String destUrl, byte[] payloadData, Map<String, String> httpProperties) {
        if (destUrl == null) {
            GPMLogger.e("Failed for no URL.");
            return null;
        }

        long payloadSize = payloadData == null ? 0 : payloadData.length;
        GPMLogger.d(String.format("request: %s, send: %d (pid=%d | tid=%d)",
                destUrl, payloadSize, android.os.Process.myPid(), android.os.Process.myTid()));
        int retryTimes = 0;
        int redirectTimes = 0;
        boolean bRetry = false;
        String url = destUrl;
        // RETRY_TIMES and MAX_REDIRECT_TIMES are both 1, so the body runs once. The first pass
        // raises retryTimes to 1, which ends the loop after a failure. A redirect raises
        // redirectTimes to 1, which also ends the loop before the new location is tried. bRetry
        // lets a redirect pass skip the counter increment and the sleep.
        while (retryTimes < RETRY_TIMES && redirectTimes < MAX_REDIRECT_TIMES) {
            if (bRetry) {
                bRetry = false;
            } else {
                retryTimes++;
                if (retryTimes > 1) {
                    GPMLogger.d("try time: " + retryTimes);
                    Random random = new Random(System.currentTimeMillis());
                    // The sleep is RETRY_PERIOD plus nextInt(RETRY_PERIOD), so it lasts from 10000
                    // to 19999 ms.
                    SystemClock.sleep(RETRY_PERIOD + random.nextInt(RETRY_PERIOD));
                }
            }
            HttpURLConnection httpCon = executePost(url, payloadData, httpProperties);
            if (httpCon == null) {
                GPMLogger.d("Failed to execute post.");
                continue;
            }

            try {
                int responseCode = httpCon.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // Headers are saved before the body is read, so they stay set even if reading
                    // the body fails.
                    responseHeaders = getResponseHeaders(httpCon);
                    return readResponse(httpCon);
                }
                if (isRedirect(responseCode)) {
                    String location = httpCon.getHeaderField("Location");
                    if (location == null) {
                        GPMLogger.e("Failed to redirect: %d" + responseCode);
                        return null;
                    }
                    redirectTimes++;
                    url = location;
                    // Resetting retryTimes gives the redirect target a full retry budget.
                    retryTimes = 0;
                    bRetry = true;
                    GPMLogger.d(String.format("redirect code: %d ,to:%s", responseCode, url));
                }
                httpCon.getContentLength();
            } catch (IOException e) {
                GPMLogger.e(e.getMessage());
            } finally {
                try {
                    // Runs on every pass, including after the 200 return, because the returned
                    // body has already been read by then.
                    httpCon.disconnect();
                } catch (Throwable e) {
                    GPMLogger.e(e.getMessage());
                }
            }
        }

        return null;
    }

    /**
     * Keeps only the first value of each header, and a null key passes through as it is. Returns
     * null when the connection reports no headers at all, and an empty-valued header is skipped.
     */
    private Map<String, String> getResponseHeaders(HttpURLConnection conn) {
        Map<String, String> resHeaders = new HashMap<>();
        Map<String, List<String>> mapHeaders = conn.getHeaderFields();

        boolean bHasHeader = false;
        if (mapHeaders != null) {
            int nCount = mapHeaders.size();

            if (nCount != 0) {
                bHasHeader = true;
            }

            Iterator<String> it = mapHeaders.keySet().iterator();

            while (it.hasNext()) {
                String key = it.next();
                List<String> values = mapHeaders.get(key);

                if (values == null) {
                    continue;
                }
                if (values.size() < 1) {
                    continue;
                }

                // Only a header whose name lowercases to "status" is stored in lowercase. Every
                // other name keeps the server's spelling, so lookups must match its case.
                if (key != null && key.toLowerCase().equals(SECURITY_HTTP_PARAM_RESPONSE_STATUS)) {
                    resHeaders.put(key.toLowerCase(), values.get(0));
                } else {
                    resHeaders.put(key, values.get(0));
                }
            }

        }
        if (!bHasHeader) {
            return null;
        }

        return resHeaders;
    }

    public final static String SECURITY_HTTP_PARAM_RESPONSE_STATUS = "status";

    /**
     * Reads the input stream for a 200 response and the error stream for any other code, in
     * 1024-byte chunks, until read returns 0 or -1. Any failure, including a null error stream,
     * gives null, and the stream is closed in finally.
     */
    protected byte[] readResponse(HttpURLConnection httpConn) {
        if (httpConn == null) {
            return null;
        }

        BufferedInputStream in = null;
        byte[] resData;

        try {
            InputStream is;
            if (httpConn.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                is = httpConn.getInputStream();
            } else {
                is = httpConn.getErrorStream();
            }
            in = new BufferedInputStream(is);

            int len;
            byte[] temp = new byte[1024];
            ByteArrayOutputStream out = new ByteArrayOutputStream();

            while ((len = in.read(temp)) > 0) {
                out.write(temp, 0, len);
            }

            out.flush();
            resData = out.toByteArray();
        } catch (Throwable e) {
            resData = null;
            GPMLogger.e(e.getMessage());
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Throwable e) {
                GPMLogger.e(e.getMessage());
            }
        }
        return resData;
    }

    public Map<String, String> responseHeaders = null;
    protected Context mContext;

    /**
     * Milliseconds: 10 seconds to read and 30 seconds to connect.
     */
    public static final int READ_TIMEOUT = 10000;
    public static final int CONNECT_TIMEOUT = 30000;
    public static final int RETRY_TIMES = 1;
    /**
     * Base sleep in milliseconds before an attempt after the first.
     */
    public static final int RETRY_PERIOD = 10000;
    public static final int MAX_REDIRECT_TIMES = 1;

    /**
     * Opens a POST connection, adds the properties and writes the payload; the caller then reads
     * the response. A null payload sends a single zero byte instead. On any failure the connection
     * is dropped and null is returned.
     */
    protected HttpURLConnection executePost(String destUrl, byte[] payload, Map<String, String> httpProperties) {
        if (null == destUrl) {
            GPMLogger.e("destUrl is null.");
            return null;
        }

        HttpURLConnection httpConn = null;
        try {
            trustAllHosts();

            httpConn = getHttpUrlConnection(destUrl);

            if (httpConn == null) {
                GPMLogger.e("Failed to get HttpURLConnection object.");
                return null;
            }

            if (httpProperties != null && httpProperties.size() > 0) {
                for (Map.Entry<String, String> entry : httpProperties.entrySet()) {
                    // Values are URL-encoded as UTF-8, so a value such as "a b" is sent as "a+b".
                    httpConn.setRequestProperty(entry.getKey(),
                            URLEncoder.encode(entry.getValue(), "utf-8"));
                }
            }

            // Tags this thread's sockets for TrafficStats accounting before getOutputStream opens
            // the connection.
            TrafficStats.setThreadStatsTag(0x2710);

            // Opening the output stream connects. The request completes when the caller asks for
            // the response code.
            OutputStream outputStream = httpConn.getOutputStream();
            if (payload == null) {
                outputStream.write(0);
            } else {
                GPMLogger.i("outputStream.write...");
                outputStream.write(payload);
                GPMLogger.i("outputStream.write done" );
            }
        } catch (Throwable e) {
            GPMLogger.e(e.getMessage());
            GPMLogger.e("Failed to upload, please check your network.");
            if (httpConn != null) {
                httpConn.disconnect();
            }
            return null;
        }

        return httpConn;
    }

    /**
     * Uses the proxy from HttpProxyUtil when one is set. Redirects are turned off so that request
     * and requestAttachUpload see the 3xx codes themselves. POST is set here, and
     * executeAttachUploadPut changes it to PUT afterwards, which works because nothing has
     * connected yet.
     */
    protected HttpURLConnection getHttpUrlConnection(String urlStr) {
        try {
            URL url = new URL(urlStr);
            HttpURLConnection httpConn;
            if (HttpProxyUtil.getHttpProxy() != null) {
                httpConn = (HttpURLConnection) url.openConnection(HttpProxyUtil.getHttpProxy());
            } else {
                httpConn = (HttpURLConnection) url.openConnection();
            }

            httpConn.setConnectTimeout(CONNECT_TIMEOUT);
            httpConn.setReadTimeout(READ_TIMEOUT);
            httpConn.setDoOutput(true);
            httpConn.setDoInput(true);
            httpConn.setRequestMethod("POST");
            httpConn.setUseCaches(false);
            httpConn.setInstanceFollowRedirects(false);

            return httpConn;
        } catch (Throwable e) {
            GPMLogger.e(e.getMessage());
            return null;
        }
    }

    /**
     * 301, 302, 303 and 307 count as redirects; 308 does not.
     */
    protected boolean isRedirect(int responseCode) {
        switch (responseCode) {
            case HttpURLConnection.HTTP_MOVED_PERM:
            case HttpURLConnection.HTTP_MOVED_TEMP:
            case HttpURLConnection.HTTP_SEE_OTHER:
            case 307:
                return true;
            default:
                return false;
        }
    }

    // Installs a TLS socket factory backed by the platform's default certificate validation.
    private static void trustAllHosts() {
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new java.security.SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            GPMLogger.e(e.getMessage());
        }
    }

    /**
     * Logs the response code and body text. Reading the body also drains the stream before the
     * caller disconnects.
     */
    private void processAttachResponse(HttpURLConnection httpConn, String tag, boolean success) {
        try {
            int resCode = httpConn.getResponseCode();

            byte[] resBuffer = readResponse(httpConn);
            String resMsg = resBuffer != null ? new String(resBuffer) : "";
            GPMLogger.d(String.format(Locale.ROOT, "OPE_BIN %s resCode=[%d] resMsg=[%s]", "[attach]" + tag, resCode, resMsg));


        } catch (Throwable e) {
            GPMLogger.e(e.getMessage());
        }
    }

    /**
     * tokenBean must not be null, because uploadUrl is read at once. Returns true only for HTTP
     * 200; any other code that is not a redirect returns false at once. A redirect writes the new
     * location into the shared bean's uploadUrl, and the same loop limits as in request end the
     * loop after that pass.
     */
    public boolean requestAttachUpload(byte[] payloadData, CosTokenBean tokenBean) {
        if (tokenBean.uploadUrl == null) {
            GPMLogger.e("[OPE_BIN][Upload] Failed for no URL.");
            return false;
        }

        try {
            long payloadSize = payloadData == null ? 0 : payloadData.length;

            int retryTimes = 0;
            int redirectTimes = 0;
            boolean bRetry = false;
            while (retryTimes < RETRY_TIMES && redirectTimes < MAX_REDIRECT_TIMES) {
                if (bRetry) {
                    bRetry = false;
                } else {
                    retryTimes++;
                    if (retryTimes > 1) {
                        GPMLogger.d("[OPE_BIN][Upload] try time: " + retryTimes);
                        Random random = new Random(System.currentTimeMillis());
                        SystemClock.sleep(RETRY_PERIOD + random.nextInt(RETRY_PERIOD));
                    }
                }

                GPMLogger.d(String.format("[OPE_BIN] request: %s, send: %d (pid=%d | tid=%d)",
                        tokenBean.uploadUrl, payloadSize, android.os.Process.myPid(), android.os.Process.myTid()));

                HttpURLConnection httpCon = executeAttachUploadPut(tokenBean.uploadUrl, payloadData, tokenBean);

                if (httpCon == null) {
                    GPMLogger.d("[attach][Upload] Failed to execute post.");
                    continue;
                }

                try {
                    int responseCode = httpCon.getResponseCode();
                    // The response is logged before its code is checked, so the server's message
                    // is recorded for failures too.
                    processAttachResponse(httpCon, "[Upload]", true);

                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        return true;
                    } else if (isRedirect(responseCode)) {
                        String location = httpCon.getHeaderField("Location");
                        if (location == null) {
                            GPMLogger.e("[OPE_BIN][Upload] Failed to redirect: %d" + responseCode);
                            return false;
                        }
                        redirectTimes++;
                        retryTimes = 0;
                        bRetry = true;
                        tokenBean.uploadUrl = location;
                        GPMLogger.d(String.format("[attach][Upload] redirect code: %d ,to:%s", responseCode, tokenBean.uploadUrl));
                    } else {
                        return false;
                    }

                    // Any pass that reaches this point ends the loop, because the redirect has
                    // already raised redirectTimes to the limit.
                    httpCon.getContentLength();
                } catch (IOException e) {
                    GPMLogger.e(e.getMessage());
                } finally {
                    try {
                        httpCon.disconnect();
                    } catch (Throwable e) {
                        GPMLogger.e(e.getMessage());
                    }
                }

            }
        } catch (Exception e) {
            GPMLogger.e("requestAttachUpload: " + e.getMessage());
        }

        return false;
    }

    /**
     * Builds a signed PUT with Host, Content-MD5 of the payload, Content-Length, the security
     * token, an optional storage class and an Authorization value, then writes the payload.
     * payload must not be null, since its MD5 and length are read. If any step throws, the
     * connection is dropped and null is returned.
     */
    protected HttpURLConnection executeAttachUploadPut(String destUrl, byte[] payload, CosTokenBean tokenBean) {
        if (null == destUrl) {
            GPMLogger.e("[attach][uploadPut] destUrl is null.");
            return null;
        }

        HttpURLConnection httpConn = null;
        trustAllHosts();
        httpConn = getHttpUrlConnection(destUrl);

        if (httpConn == null) {
            GPMLogger.e("[attach][uploadPut] Failed to get HttpURLConnection object.");
            return null;
        }
        try {
            httpConn.setRequestMethod(CosTokenManager.UPLOAD_METHOD);

            String md5 = AttachmentUtil.toMd5ByteToBase64String(payload);
            httpConn.setRequestProperty("Host", tokenBean.domain);
            httpConn.setRequestProperty("Content-MD5", md5);
            httpConn.setRequestProperty("Content-Length", Integer.toString(payload.length));

            // When this file exists on the device, a fixed literal is sent as the security token
            // in place of the session token.
            File testFile = new File("/data/local/tmp/__apm_test1");

            if (testFile.exists()) {
                httpConn.setRequestProperty("x-cos-security-token", "123");
            } else {
                httpConn.setRequestProperty("x-cos-security-token", tokenBean.sessionToken);
            }

            if (!tokenBean.isEmpty(tokenBean.storage)) {
                httpConn.setRequestProperty("x-cos-storage-class", tokenBean.storage);
            }

            // Only Content-MD5 and Host go into the signature, while the other headers are sent
            // without being signed.
            Map<String, String> heads = new HashMap<>();
            heads.put("Content-MD5", md5);
            heads.put("Host", tokenBean.domain);

            attachSse(httpConn, tokenBean);

            // The signature window is in seconds. With a local clock of 5,000,000 ms and a gap of
            // 0, it runs from 5000 to 5900, since COS_SIGNATURE_EXPIRES is 900. A bean from
            // updateCosToken leaves the gap at 0.
            long curServerTime = (System.currentTimeMillis() + tokenBean.serverClientTimeGap) / 1000;
            String sign = AttachmentUtil.cosSignature(tokenBean.tmpSecretKey, tokenBean.tmpSecretId, heads, CosTokenManager.UPLOAD_METHOD, curServerTime, curServerTime + CosTokenManager.COS_SIGNATURE_EXPIRES, tokenBean.uriPath);
            httpConn.setRequestProperty("Authorization", sign);

            TrafficStats.setThreadStatsTag(0x2710);

            OutputStream outputStream = httpConn.getOutputStream();
            outputStream.write(payload);

            return httpConn;
        } catch (Throwable e) {
            GPMLogger.e(e.getMessage());
            GPMLogger.e("[attach][uploadPut] Failed to upload, please check your network.");
            httpConn.disconnect();
            return null;
        }

    }

    private void attachSse(HttpURLConnection httpConn, CosTokenBean tokenBean) {

    }
}
