/*
 * Holds one set of temporary object-storage upload credentials, plus the upload path, URL and
 * customer-key values derived from them. CosTokenManager fills the credential fields and later the
 * upload fields, and the uploader reads them all to build a signed PUT.
 */
package com.valneria.gpm.reporter;

import com.valneria.gpm.utils.GPMLogger;

public class CosTokenBean {
    public String bucket = null;
    public String region = null;
    public String domain = null;
    public String tmpSecretId = null;
    public String tmpSecretKey = null;
    public String sessionToken = null;
    public String storage = null;

    public long serverClientTimeGap = 0;

    public String uploadUrl = null;
    public String customerKey = null;
    public String customerKeyMd5 = null;
    public String uriPath = null;

    /**
     * Null, empty and whitespace-only strings all count as empty, so "  " is rejected just like
     * null.
     */
    public boolean isEmpty(String v) {
        return null == v || v.trim().length() <= 0;
    }

    /**
     * storage is not required here, because the uploader sends a storage-class header only when it
     * is non-empty.
     */
    public boolean isValid() {
        return !isEmpty(bucket) && !isEmpty(region) && !isEmpty(domain) && !isEmpty(tmpSecretId) && !isEmpty(tmpSecretKey) && !isEmpty(sessionToken);
    }

    /**
     * Logs at debug level and only reads fields; a null field is written as the text "null".
     */
    public void print() {
        String b = bucket == null ? "null" : bucket;
        String r = region == null ? "null" : region;
        String d = domain == null ? "null" : domain;
        String t = tmpSecretId == null ? "null" : tmpSecretId;
        // Secret values are masked so they never reach the log.
        String k = tmpSecretKey == null ? "null" : "***";
        String s = sessionToken == null ? "null" : "***";
        String cstorage = storage == null ? "null" : storage;
        GPMLogger.d("OPE_BIN: " + String.format(
                "[attach]CosTokenBean\nbucket:[%s]\nregion:[%s]\ndomain:[%s]\ntmpSecretId:[%s]\ntmpSecretKey:[%s]\nsessionToken:[%s]\nstorage:[%s]\n",
                b, r, d, t, k, s, cstorage));
    }
}
