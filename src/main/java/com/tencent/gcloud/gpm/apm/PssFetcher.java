/*
 * Reads the current process's total PSS and, from API 23 on, its graphics PSS through
 * ActivityManager. Both are returned as a Pair of (total, graphics) in kilobytes. Failures are
 * logged, and whatever was read before the failure is kept, with 0 for the rest.
 */
package com.tencent.gcloud.gpm.apm;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;

import com.tencent.gcloud.gpm.utils.GPMLogger;
import com.tencent.gcloud.gpm.utils.Pair;

public class PssFetcher {
    /**
     * Looked up once and reused; 0 means not fetched yet.
     */
    private static int sPid;
    /**
     * Cached after the first successful lookup, so the context is only used on the first call. A
     * null context then throws inside the try block and yields (0, 0).
     */
    private static ActivityManager sActivityMgr;

    @TargetApi(23)
    public static Pair<Integer, Integer> getPssMemorySize(Context context) {
        int totalPss = 0;
        int graphicPss = 0;

        try {
            if (sActivityMgr == null)
                sActivityMgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            if (sPid == 0)
                sPid = android.os.Process.myPid();

            if (sActivityMgr == null || sPid == 0) {
                return new Pair<Integer, Integer>(0, 0);
            }

            int pids[] = new int[1];
            pids[0] = sPid;
            Debug.MemoryInfo[] memoryInfoArray = sActivityMgr.getProcessMemoryInfo(pids);
            if (memoryInfoArray != null && memoryInfoArray.length > 0) {
                totalPss = memoryInfoArray[0].getTotalPss();

                // getMemoryStat exists only from API 23. Its "summary.graphics" value is a decimal
                // string; if parsing fails, the total is kept and graphics stays 0.
                if (Build.VERSION.SDK_INT >= 23) {
                    String graphicPssStr = memoryInfoArray[0].getMemoryStat("summary.graphics");
                    if (graphicPssStr != null) {
                        graphicPss = Integer.parseInt(graphicPssStr);
                    }
                }

                GPMLogger.d("MemSz " + totalPss + "  " + graphicPss);
            }

        } catch (Exception ex) {
            GPMLogger.e("PSS fetch error: " + ex.getMessage());
        }

        return new Pair<Integer, Integer>(totalPss, graphicPss);
    }

}
