// Stand-in for the crash-reporting SDK's log (kept with a crash report by the real SDK): each line is printed as
// "native BuglyLog.LEVEL tag msg".
package com.dravovik.crashsight.crashreport;

public class BuglyLog {
    private static void print(String level, String tag, String msg) {
        System.out.println("native BuglyLog." + level + " " + tag + " " + msg);
    }

    public static void e(String tag, String msg) {
        print("e", tag, msg);
    }

    public static void w(String tag, String msg) {
        print("w", tag, msg);
    }

    public static void i(String tag, String msg) {
        print("i", tag, msg);
    }

    public static void d(String tag, String msg) {
        print("d", tag, msg);
    }

    public static void v(String tag, String msg) {
        print("v", tag, msg);
    }
}
