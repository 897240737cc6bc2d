package com.zenbevio.httplib;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class Utils {

    static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * Copies in to out; false, with at most max bytes copied, when in holds more than max bytes.
     */
    static boolean copyNoMoreThan(InputStream in, OutputStream out, int max) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            total += n;
            if (total > max) {
                return false;
            }
            out.write(buffer, 0, n);
        }
        return true;
    }

    /**
     * Closes each non-null stream, ignoring failures.
     */
    static void close(Closeable... closeables) {
        for (Closeable c : closeables) {
            if (c != null) {
                try {
                    c.close();
                } catch (IOException ignored) {
                    // nothing to do
                }
            }
        }
    }
}
