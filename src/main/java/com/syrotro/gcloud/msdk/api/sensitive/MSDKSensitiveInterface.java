package com.syrotro.gcloud.msdk.api.sensitive;

/**
 * An observer of the sensitive-info switches that MSDKSensitive keeps.
 */
public interface MSDKSensitiveInterface {
    void setCouldCollectSensitiveInfo(boolean could);

    void setSensitiveInfo(String info);
}
