/*
 * Collects touch-exception entries that Android's DropBoxManager recorded after a given time into
 * one text report.
 */
package com.melvatia.sdk;

import android.content.Context;
import android.os.DropBoxManager;

public class TouchExceptionReader
{
    public static String readTouchExceptions(final Context context, long fromTimestamp) {
        if (context == null) {
            return "";
        }
        final StringBuilder touchReportBuilder = new StringBuilder();
        try {
            touchReportBuilder.append("------------TOUCH_EXCEPTION------------\n");
            final DropBoxManager dbm = (DropBoxManager)context.getSystemService("dropbox");
            DropBoxManager.Entry entry;
            String detectThead;
            long detectTime;
            // getNextEntry returns the first entry after the given time, so passing back each
            // entry's time walks forward until none remain. Each line is time_text, with the text
            // capped at 2048 characters.
            for (long nextTimestamp = fromTimestamp; (entry = dbm.getNextEntry("touch_exception", nextTimestamp)) != null; nextTimestamp = detectTime) {
                detectTime = entry.getTimeMillis();
                detectThead = entry.getText(2048);
                touchReportBuilder.append(detectTime).append("_").append(detectThead).append("\n");
                entry.close();
            }
        }
        catch (Exception e) {
            Logger.error("getTouchException failed for:" + e);
        }
        return touchReportBuilder.toString();
    }
}
