package com.zenbevio.httplib;

import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP request as the native library hands it to HttpRequestProcessor. mRequestType: 0 GET,
 * 1 POST, 2 PUT, 3 DELETE.
 */
final class HttpRequest {
    public String mUrl = "";
    public String mHttpProxyServer = "";
    public int mHttpProxyPort;
    public int mRequestType;
    public String mBody = "";
    public String mParamsList = "";
    public String mUserAgent = "";
    public int mConnectionTimeout;
    public int mReadTimeout;
    public Map<String, String> mHeaders = new HashMap<>();
}
