package com.valneria.gpm.standalonecc;

import android.content.Context;

import com.valneria.gpm.utils.GPMLogger;

import java.io.FileOutputStream;
import java.io.IOException;

/** Keeps the server's cloud-control reply in files/valneria_standalone_cc for the native side. */
public class CCFetcher {
    public static void storeStandaloneCC(Context context, byte[] reply) {
        try (FileOutputStream out = context.openFileOutput("valneria_standalone_cc", Context.MODE_PRIVATE)) {
            out.write(reply);
        } catch (IOException e) {
            GPMLogger.e("store cc error: " + e.getMessage());
        }
    }
}
