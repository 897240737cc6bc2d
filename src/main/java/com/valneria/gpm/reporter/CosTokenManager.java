/*
 * Keeps one process-wide token that a string map replaces, and stamps it with a fresh random
 * object path, URL and customer key before each upload. updateCosToken must succeed before
 * updatePayloadFileName has anything to fill in; until then the token is null. The methods that
 * touch the token all lock on the single instance, so a token swap and a path update never
 * interleave.
 */
package com.valneria.gpm.reporter;

import com.valneria.gpm.jni.GPMNativeHelper;
import com.valneria.gpm.utils.AttachmentUtil;
import com.valneria.gpm.utils.GPMLogger;
import com.valneria.gpm.utils.Utils;

import java.util.Map;
import java.util.UUID;

public class CosTokenManager {

    /**
     * Null until the first map arrives with all six required fields. Each accepted update replaces
     * it with a new bean, which drops any earlier path, URL and key values.
     */
    private CosTokenBean tokenBean = null;
    private static CosTokenManager instance = null;
    public static final String X_COS_STORAGE_CLASS = "STANDARD_IA";
    public static final String UPLOAD_METHOD = "PUT";
    public static final String HTTP = "https";

    public static final String CUSTOMER_ALGORITHM = "AES256";
    public static final int COS_SIGNATURE_EXPIRES = 900;

    /**
     * Created lazily under the class lock, so concurrent first callers share one instance.
     */
    public static CosTokenManager getInstance() {
        synchronized (CosTokenManager.class) {
            if (null == instance) {
                instance = new CosTokenManager();
            }
            return instance;
        }
    }

    public void updateCosToken(Map<String, String> jsonMap) {
        synchronized (this) {
            try {
                if (null == jsonMap || jsonMap.isEmpty()) {
                    GPMLogger.d("[OPE_BIN] update token failed: map is empty");
                    return;
                }

                // If any of the six credential fields is empty, the whole map is rejected and the
                // previous token is kept. xcosStorageClass is optional.
                if (Utils.isEmpty(jsonMap.get("bucket")) ||
                        Utils.isEmpty(jsonMap.get("region")) ||
                        Utils.isEmpty(jsonMap.get("domain"))||
                        Utils.isEmpty(jsonMap.get("tmpSecretId")) ||
                        Utils.isEmpty(jsonMap.get("tmpSecretKey"))||
                        Utils.isEmpty(jsonMap.get("sessionToken"))) {
                    GPMLogger.d("[OPE_BIN]token field is empty");
                    return;
                }

                tokenBean = new CosTokenBean();
                tokenBean.bucket = jsonMap.get("bucket");
                tokenBean.region = jsonMap.get("region");
                tokenBean.domain = jsonMap.get("domain");
                tokenBean.tmpSecretId = jsonMap.get("tmpSecretId");
                tokenBean.tmpSecretKey = jsonMap.get("tmpSecretKey");
                tokenBean.sessionToken = jsonMap.get("sessionToken");
                // storage stays null when the map has no xcosStorageClass key.
                tokenBean.storage = jsonMap.get("xcosStorageClass");

                tokenBean.print();
            } catch (Throwable e) {
                GPMLogger.e("[OPE_BIN]update token failed");
                GPMLogger.e(e.getMessage());
            }
        }
    }

    synchronized CosTokenBean updatePayloadFileName(String prefix) {
        try {
            if (null != tokenBean) {
                String u = UUID.randomUUID().toString();

                String p = prefix + u + ".zip";
                tokenBean.uriPath = "/" + p;
                tokenBean.uploadUrl = HTTP + "://" + tokenBean.domain + tokenBean.uriPath;
                GPMNativeHelper.setCosFilePath(tokenBean.uploadUrl);

                String customerStr = Utils.alignString2Len32(p);
                tokenBean.customerKey = AttachmentUtil.toBase64String(customerStr);
                tokenBean.customerKeyMd5 = AttachmentUtil.toMd5ByteToBase64String(customerStr);

                GPMLogger.d("OPE_BIN upload url: " + tokenBean.uploadUrl);
            }
        } catch (Exception ignore) {

        }
        return tokenBean;
    }

    /**
     * Returns the shared bean itself, so callers see later changes made through this manager.
     */
    public CosTokenBean getTokenBean() {
        synchronized (this) {
            return tokenBean;
        }
    }
}
