/*
 * Prints a debug message to standard output as "[tag] message".
 */
package com.tencent.lolm;

public class PrivacyLog {
    public static void d(String tag, String msg) {
        System.out.println(String.format("[%s] %s", tag, msg));
    }
}
