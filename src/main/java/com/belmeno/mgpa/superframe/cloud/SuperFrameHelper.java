/*
 * Supplies the superframe license bytes and on/off switch, taken from a local license file or a
 * cached cloud config file. checkCloudConfig parses the config into two static fields,
 * getMFRCLicense calls it and then reads those fields, and isFuncOpen reports the switch as last
 * parsed.
 */
package com.belmeno.mgpa.superframe.cloud;

import android.util.Base64;

import com.belmeno.mgpa.gradish.LogTagConfig;
import com.belmeno.mgpa.toolkit.util.FileUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.mgpa.toolkit.util.SdkUtil;
import com.belmeno.mgpa.toolkit.util.StringUtil;

import java.io.File;

import org.json.JSONObject;

public class SuperFrameHelper {

    private static boolean isSuperFrameOpen = false;
    private static String mfrcLicense = null;

    public static void checkCloudConfig() {

        try {
            // Config file in the SDK cache dir; when it is missing, the fields keep their previous
            // values.
            String abnormalConfig = SdkUtil.getCacheDir() + File.separator + LogTagConfig.cloudConfigFileName;

            if (FileUtil.checkFileExsits(abnormalConfig)) {
                String localCloudCfg = FileUtil.readFile(abnormalConfig);
                if (!StringUtil.isEmptyChar(localCloudCfg)) {
                    // Content that is not valid JSON is taken as encrypted and run through
                    // SdkUtil.AESdecrypt; a decrypt or parse failure lands in the catch and leaves
                    // the fields as they were.
                    if (!StringUtil.isJSONValid(localCloudCfg)) {
                        localCloudCfg = SdkUtil.AESdecrypt(localCloudCfg);
                    }

                    JSONObject localjsonObject = new JSONObject(localCloudCfg);
                    JSONObject JSwitchObj = localjsonObject.optJSONObject("switch");
                    JSONObject JDataObj = localjsonObject.optJSONObject("config");

                    // Each field is overwritten only when its section is present, so a config
                    // lacking a section keeps the value from an earlier read.
                    if (JSwitchObj != null) {
                        isSuperFrameOpen = JSwitchObj.optBoolean("superframe", false);
                    }

                    if (JDataObj != null) {
                        JSONObject superFrameConfig = JDataObj.optJSONObject("superFrameConfig");
                        if (superFrameConfig != null) {
                            // optString never yields null here, so once a superFrameConfig section
                            // is seen, the null check in getMFRCLicense passes and the length
                            // check decides.
                            mfrcLicense = superFrameConfig.optString("mfrcLicense", "");
                        }
                    }
                }
                return;
            }
        } catch (Throwable e) {
            LogUtil.error("get local cloud config failed for superframe!");
        }


    }

    public static byte[] getMFRCLicense() {

        // The mfrc.pem file in the cache dir takes priority; a read error is printed and falls
        // through to the cloud path.
        String license = SdkUtil.getCacheDir() + "/mfrc.pem";
        if (FileUtil.checkFileExsits(license)) {
            try {
                return FileUtil.readFile2Bytes(license);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        byte[] mfrc = new byte[0];

        // Re-reads the config on each call, so the switch and license reflect the file as it is
        // now.
        checkCloudConfig();

        LogUtil.warn("get local license for superframe failed! try from cloud! " + license);

        try {

            if (!isSuperFrameOpen) {
                LogUtil.warn("superframe is not open in cloud config!");
                return mfrc;
            }

            if (mfrcLicense == null) {
                LogUtil.warn("superframe license is not found in cloud config!");
                return mfrc;
            }

            mfrc = Base64.decode(mfrcLicense, 2);

            // The decoded license must be longer than 10 bytes; a value that decodes to 8 bytes,
            // for example, goes to the error path and an empty array is returned.
            if (mfrc != null && mfrc.length > 10) {
                // the cloud license is handed out only once
                mfrcLicense = null;
                return mfrc;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUtil.error("get cloud license for superframe failed!");

        // Failure paths return an empty array rather than null, so length zero means no license.
        return new byte[0];
    }

    /**
     * False until checkCloudConfig has read a config whose switch section sets superframe to true.
     */
    public static boolean isFuncOpen() {
        return isSuperFrameOpen;
    }

}
