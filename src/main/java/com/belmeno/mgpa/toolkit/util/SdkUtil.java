package com.belmeno.mgpa.toolkit.util;

import java.io.File;

public class SdkUtil {

    /**
     * &lt;cache&gt;/mgpa, created when missing.
     */
    public static String getCacheDir() {
        return dir(new File(AppUtil.getAppContext().getCacheDir(), "mgpa"));
    }

    /**
     * &lt;files&gt;/mgpa_predownload, created when missing.
     */
    public static String getPreDownloadDir() {
        return dir(new File(AppUtil.getAppContext().getFilesDir(), "mgpa_predownload"));
    }

    private static String dir(File dir) {
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * The cache's key is not in the program: nothing is decrypted, and callers fall into their
     * error path.
     */
    public static String AESdecrypt(String data) {
        return null;
    }
}
