/*
 * Records the simple class name, method and line of a fixed stack frame when constructed.
 */
package com.syrotro.gcloud.msdk.tools;

import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;

public class Trace {
    public String clazzName = "";
    public String methodName = "";
    public int lineNum = -1;

    public Trace()
    {
        try {
            StackTraceElement[] sts = Thread.currentThread().getStackTrace();
            // Index 4 is a fixed depth, so which caller is recorded depends on the call chain; a
            // shorter stack throws, is logged, and leaves the defaults.
            String className = sts[4].getClassName();
            this.methodName = sts[4].getMethodName();
            this.lineNum = sts[4].getLineNumber();

            int index = className.lastIndexOf('.');
            if (index != -1) {
                this.clazzName = className.substring(index + 1);
            }
        }catch (Exception e){
            MSDKLog.e("",e.getMessage());
        }
    }
}
