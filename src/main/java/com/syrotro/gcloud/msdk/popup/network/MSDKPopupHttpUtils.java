/*
 * Sends the popup SDK's server requests and downloads files, retrying failures. Each public query
 * method takes a request built by MSDKPopupUriUtils and passes it to request(). request() picks
 * doGet or doPost by request type and, on status 200, fills a fresh result bean through its parse
 * method. The query methods return that bean on 200 and null otherwise. doGet, doPost and
 * downloadFile each call themselves with an attempt counter capped by maxTimes, logging each
 * failure.
 */
package com.syrotro.gcloud.msdk.popup.network;

import android.net.Uri;

import com.syrotro.gcloud.msdk.popup.config.MSDKPopupConfig;
import com.syrotro.gcloud.msdk.popup.network.bean.IJsonHandler;
import com.syrotro.gcloud.msdk.popup.network.bean.PopupsInfoRet;
import com.syrotro.gcloud.msdk.popup.network.bean.QueryConditionRet;
import com.syrotro.gcloud.msdk.popup.network.bean.ReportDataRet;
import com.syrotro.gcloud.msdk.popup.utils.HttpUtils;
import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupLog;
import com.syrotro.gcloud.msdk.popup.utils.TimeUtils;

import java.io.File;

/**
 * 请求封装类
 */
public class MSDKPopupHttpUtils {
    /**
     * Caps total attempts, first try included. Counter 1 fails and retries as 2, 2 fails and
     * retries as 3, then 3 fails and 4 exceeds 3, so there are at most three calls and two
     * retries.
     */
    private static final int maxTimes = 3;

    /**
     * 查询条件是否满足
     */
    public static QueryConditionRet queryCondition(MSDKPopupConfig config) {
        QueryConditionRet ret = new QueryConditionRet();
        return request(MSDKPopupUriUtils.queryCondition(config), ret) == 200 ? ret : null;
    }

    /**
     * 获取当前弹窗配置信息
     */
    public static PopupsInfoRet getInfo() {
        PopupsInfoRet ret = new PopupsInfoRet();
        // initStart and initEnd bracket the request, and initEnd runs even when the request fails;
        // serverTime is then still 0, so 0 is passed.
        TimeUtils.initStart();
        boolean success = request(MSDKPopupUriUtils.getInfo(), ret) == 200;
        // serverTime is multiplied by 1000 before the call, e.g. 1700 becomes 1700000.
        TimeUtils.initEnd(ret.serverTime*1000);
        return success ? ret : null;
    }


    /**
     * 上报数据
     */
    public static ReportDataRet reportData(MSDKPopupConfig config, String data) {
        ReportDataRet ret = new ReportDataRet();
        return request(MSDKPopupUriUtils.reportData(config, data), ret) == 200 ? ret : null;
    }


    /**
     * 发起请求，成功时用result解析返回内容
     * @return HTTP状态码，未知请求类型返回-1
     */
    private static <T extends IJsonHandler> int request(MSDKPopupUriUtils.MSDKRequest request, T result) {
        HttpUtils.Response response;
        switch (request.requestType) {
            case GET:
                response = doGet(request.uri);
                break;
            case POST:
                response = doPost(request.uri, request.postData);
                break;
            // A request type other than GET or POST yields -1 without any network call, and each
            // caller treats that as failure because it is not 200.
            default:
                return -1;
        }
        // The body is parsed only on 200. The beans catch JSON errors themselves, so a 200 with
        // malformed JSON still counts as success and returns a bean holding its initial field
        // values.
        if (response.status == 200) {
            result.parse(response.content);
        }
        return response.status;
    }

    /**
     * doGet的封装，增加重试功能，最多重试两次
     */
    public static HttpUtils.Response doGet(Uri url) {
        return doGet(1, url);
    }

    private static HttpUtils.Response doGet(int times, Uri url) {
        HttpUtils.Response response = HttpUtils.doGet(url);
        // Any status other than 200 counts as failure; a null body is logged as an empty message.
        if (response.status != 200) {
            int status = response.status;
            String msg = (response.content == null ? "" : response.content);
            String formatString = String.format("doGet(%d) failed, status: %d, msg: %s", times, status, msg);
            MSDKPopupLog.e(formatString);
            int tryTimes = times + 1;
            // Retries run at once with no delay, and after the third failed attempt this falls
            // through and returns the last failed response.
            if (tryTimes > maxTimes) {
                MSDKPopupLog.e("doGet, The number of failures exceeds the limit!");
            } else {
                return doGet(tryTimes, url);
            }
        }
        return response;
    }

    /**
     * doPost的封装，增加重试功能，最多重试两次
     */
    public static HttpUtils.Response doPost(Uri url, String postData) {
        return doPost(1, url, postData);
    }

    private static HttpUtils.Response doPost(int times, Uri url, String postData) {
        HttpUtils.Response response = HttpUtils.doPost(url, postData);
        // Uses the same retry scheme as doGet, resending the identical url and body on each
        // attempt.
        if (response.status != 200) {
            int status = response.status;
            String msg = (response.content == null ? "" : response.content);
            String formatString = String.format("doPost(%d) failed, status: %d, msg: %s", times, status, msg);
            MSDKPopupLog.e(formatString);
            int tryTimes = times + 1;
            if (tryTimes > maxTimes) {
                MSDKPopupLog.e("doPost, The number of failures exceeds the limit!");
                return response;
            } else {
                return doPost(tryTimes, url, postData);
            }
        }
        return response;
    }

    public static boolean downloadFile(Uri uri, String localPath) {
        // Wraps the path in a File and shares the File overload's retry path.
        return downloadFile(uri, new File(localPath));
    }

    /**
     * downloadFile的封装，增加重试功能，最多重试两次
     */
    public static boolean downloadFile(Uri uri, File localFile) {
        return downloadFile(1, uri, localFile);
    }

    private static boolean downloadFile(int times, Uri uri, File localFile) {
        boolean ret = HttpUtils.downloadFile(uri, localFile);
        // Failure here is only a false result from HttpUtils.downloadFile, with no status or
        // message to log, so only the final give-up is logged and false is returned.
        if (!ret) {
            // 失败循环重试
            int tryTimes = times + 1;
            if (tryTimes > maxTimes) {
                MSDKPopupLog.e("downloadFile, The number of failures exceeds the limit!");
            } else {
                return downloadFile(tryTimes, uri, localFile);
            }
        }
        return ret;
    }
}
