/*
 * Builds the URL, HTTP method and body for each popup request and signs the URL. Every builder
 * starts from getDefaultUrlParams, which copies game ID, SDK key and install ID from the
 * MSDKPopupLoginState singleton. It then sets the target URL, an optional action path and the JSON
 * body fields. generateUri joins the shared query parameters with an MD5 sig computed over path,
 * query, body and key. getInfo is a GET on a fixed host path, while queryCondition and reportData
 * POST to URLs taken from the popup config.
 */
package com.syrotro.gcloud.msdk.popup.network;

import android.net.Uri;
import android.text.TextUtils;

import com.syrotro.gcloud.msdk.popup.base.MSDKPopupLoginState;
import com.syrotro.gcloud.msdk.popup.config.MSDKPopupConfig;
import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupLog;
import com.syrotro.gcloud.msdk.popup.utils.Md5;

import org.json.JSONException;

/**
 * 生成请求需要的数据
 * 1、包含签名参数的生成
 * 2、包含getInfo的字段生成
 */
public class MSDKPopupUriUtils {

    /**
     * Selects doGet or doPost in MSDKPopupHttpUtils.request.
     */
    public enum RequestType {
        GET, POST
    }

    /**
     * Carries everything needed to send one request; postData is the empty string for GET.
     */
    public static class MSDKRequest{
        public RequestType requestType;
        public Uri uri; // 拼接而成的请求url(android专用类型)
        public String postData; // POST请求的请求体

        public MSDKRequest(RequestType requestType, Uri uri, String postData) {
            this.requestType = requestType;
            this.uri = uri;
            this.postData = postData;
        }
    }

    /**
     * Field names used in the query string and in the JSON request body.
     */
    private static String REQUEST_KEY_GOPEN_ID = "gopenid";
    private static String REQUEST_KEY_JWT_TOKEN = "jwt_token";
    private static String REQUEST_KEY_TOKEN = "token";
    private static String REQUEST_KEY_CHANNEL_ID = "channel_id";
    private static String REQUEST_KEY_GAME_ID = "game_id";
    private static String REQUEST_KEY_SCENE = "scene";
    private static String REQUEST_KEY_POP_ID = "pop_id";
    private static String REQUEST_KEY_EXTRA = "extra";
    private static String REQUEST_KEY_DATA = "data";
    private static String REQUEST_KEY_OS = "os";
    private static String REQUEST_KEY_VERSION = "version";
    private static String REQUEST_KEY_SIG = "sig";
    private static String REQUEST_KEY_INSTALL_ID = "install_id";

    // 拼接请求url，并附带由路径、公共参数、请求体和gameKey计算出的签名
    private static Uri generateUri(MSDKPopupUrlParams params) {
        // 公共查询参数
        String urlQuery = String.format("%s=%s&%s=%s&%s=%d&%s=%s", REQUEST_KEY_GAME_ID, params.gameID, REQUEST_KEY_INSTALL_ID, params.installID, REQUEST_KEY_OS, params.os, REQUEST_KEY_VERSION, params.version);
        // An empty JSON object becomes "", so a request with no body fields adds no body text to
        // the signed string.
        String postData = params.postInfo.toString();
        if (TextUtils.equals("{}", postData)) {
            postData = "";
        }
        // The signed path is actionPath when set, else the path part of urlStr. Uri.getPath drops
        // host and query, so any query parameters already inside urlStr are not covered by the
        // signature.
        String path = !TextUtils.isEmpty(params.actionPath) ?
                params.actionPath : Uri.parse(params.urlStr).getPath();
        String body = String.format("%s?%s%s%s", path, urlQuery, postData, params.gameKey);
        String sigKey = Md5.md5(body);

        // 拼接字符串
        String urlString;
        // With an action path, urlStr is treated as a bare host, and the path plus a new query is
        // appended. Otherwise urlStr is a full URL, and the query is joined with & when it already
        // holds a ? and with ? when it does not.
        if (!TextUtils.isEmpty(params.actionPath)) {
            urlString = String.format("%s%s?%s&%s=%s", params.urlStr, params.actionPath, urlQuery, REQUEST_KEY_SIG, sigKey);
        } else {
            if (params.urlStr.contains("?")) {
                urlString = String.format("%s&%s&%s=%s", params.urlStr, urlQuery, REQUEST_KEY_SIG, sigKey );
            }else {
                urlString = String.format("%s?%s&%s=%s", params.urlStr, urlQuery, REQUEST_KEY_SIG, sigKey);
            }
        }
        return Uri.parse(urlString);
    }

    // 默认参数配置
    private static MSDKPopupUrlParams getDefaultUrlParams() {
        // A new params object is made per call from the login state as it is at that moment, so
        // state changes apply from the next request on; version is a fixed string.
        MSDKPopupUrlParams origin = new MSDKPopupUrlParams();
        MSDKPopupLoginState _state = MSDKPopupLoginState.getInstance();
        origin.gameID = _state.gameID;
        origin.gameKey = _state.sdkKey;
        origin.installID = _state.getInstallId();
        origin.version = "1.0.0.366";
        return origin;
    }

    /**
     * 获取弹窗数据时所需的url和请求数据
     */
    public static MSDKRequest getInfo() {
        // 获取默认参数
        MSDKPopupUrlParams params = getDefaultUrlParams();
        // 添加requesturi和data
        params.urlStr = MSDKPopupUriConstants.HOST;
        // Setting actionPath makes generateUri sign this literal path and append it to HOST.
        params.actionPath = "/popup/get_info";
        Uri uri = generateUri(params);
        // A GET with an empty body, so everything sent is in the signed query.
        return new MSDKRequest(RequestType.GET, uri, "");
    }

    /**
     * 查询服务器弹窗条件时所需的url和请求数据
     */
    public static MSDKRequest queryCondition(MSDKPopupConfig config) {
        // 获取默认参数
        MSDKPopupUrlParams params = getDefaultUrlParams();
        // 添加requesturi和data
        MSDKPopupLoginState state = MSDKPopupLoginState.getInstance();
        // No actionPath is set, so the path of checkUrl is what gets signed, and checkUrl's own
        // query stays in the URL.
        params.urlStr = config.checkUrl;
        String postData = "";
        try {
            // The body must be filled before generateUri, since the signature is taken from
            // postInfo.toString() and must match the postData sent. org.json's put removes the key
            // for a null value, so a null login field is left out of the body.
            params.postInfo.put(REQUEST_KEY_CHANNEL_ID, state.channelID);
            params.postInfo.put(REQUEST_KEY_GOPEN_ID, state.gOpenID);
            params.postInfo.put(REQUEST_KEY_TOKEN, state.token);
            params.postInfo.put(REQUEST_KEY_POP_ID, config.popID);
            params.postInfo.put(REQUEST_KEY_SCENE, config.scene);
            params.postInfo.put(REQUEST_KEY_JWT_TOKEN, state.jwtToken);
            postData = params.postInfo.toString();
        } catch (JSONException e) {
            MSDKPopupLog.e(e.toString());
        }
        Uri uri = generateUri(params);
        return new MSDKRequest(RequestType.POST, uri, postData);
    }

    /**
     * 上报弹窗结果时所需的url和请求数据
     */
    public static MSDKRequest reportData(MSDKPopupConfig config, String data) {
        // 获取默认参数
        MSDKPopupUrlParams params = getDefaultUrlParams();
        // 添加requesturi和data
        MSDKPopupLoginState state = MSDKPopupLoginState.getInstance();
        // Uses the same body fields as queryCondition plus data, posted to reportUrl with its own
        // path signed.
        params.urlStr = config.reportUrl;
        String postData = "";
        try {
            params.postInfo.put(REQUEST_KEY_CHANNEL_ID, state.channelID);
            params.postInfo.put(REQUEST_KEY_GOPEN_ID, state.gOpenID);
            params.postInfo.put(REQUEST_KEY_TOKEN, state.token);
            params.postInfo.put(REQUEST_KEY_POP_ID, config.popID);
            params.postInfo.put(REQUEST_KEY_SCENE, config.scene);
            params.postInfo.put(REQUEST_KEY_JWT_TOKEN, state.jwtToken);
            // data is stored as a JSON string value, so JSON text passed in is quoted and escaped
            // rather than nested.
            params.postInfo.put(REQUEST_KEY_DATA, data);
            postData = params.postInfo.toString();
        } catch (JSONException e) {
            MSDKPopupLog.e(e.toString());
        }
        Uri uri = generateUri(params);
        return new MSDKRequest(RequestType.POST, uri, postData);
    }
}
