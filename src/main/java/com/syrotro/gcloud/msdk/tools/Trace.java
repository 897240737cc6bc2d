package com.syrotro.gcloud.msdk.tools;

/**
 * Where a report comes from: the class, method and line of the first caller outside the SDK's report helpers.
 */
public class Trace {
    public String clazzName = "";
    public String methodName = "";
    public int lineNum = 0;

    public Trace() {
        for (StackTraceElement element : Thread.currentThread().getStackTrace()) {
            String className = element.getClassName();
            if (className.equals(Thread.class.getName()) || className.equals(Trace.class.getName())
                    || className.endsWith(".tools.IT")) {
                continue;
            }
            clazzName = className;
            methodName = element.getMethodName();
            lineNum = element.getLineNumber();
            break;
        }
    }
}
