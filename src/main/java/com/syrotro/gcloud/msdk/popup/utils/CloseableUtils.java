package com.syrotro.gcloud.msdk.popup.utils;

import java.io.Closeable;
import java.io.IOException;

public class CloseableUtils {
    public static void closeIO(Closeable... closeables) throws IOException {
        for (Closeable c : closeables) {
            if (c != null) {
                c.close();
            }
        }
    }
}
