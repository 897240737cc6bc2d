/*
 * Keeps one process-wide recording status in static state, with no synchronization.
 * toggleVideoStart moves IDLE or END to START, and toggleVideoEnd forces IDLE. Result events move
 * the status to RUNNING, IDLE or END through updateRecordStatus. ScreenRecordAssistant calls the
 * toggles before starting or stopping and passes every listener event to updateRecordStatus.
 */
package com.tencent.pandora.srp;

import com.tencent.pandora.srp.util.log.LogUtil;

public class RecorderTypeMgr {
    private static final String TAG = "PSR RecorderTypeMgr";

    /**
     * ScreenRecordAssistant.startRecorder always passes TYPE_MOMENT from this set.
     */
    public static final int NOT_RECORDER	= -1;
    public static final int TYPE_MOMENT     = 1;
    public static final int TYPE_MANUAL     = 2;
    public static final int TYPE_JUDGEMENT  = 3;
    public static final int TYPE_AR         = 4;
    public static final int TYPE_CUT_MERGE  = 5;
    public static final int TYPE_OTHER      = 6;
    public static final int TYPE_IMG        = 7;

    // recorder status
    public static final int TYPE_RECORD_IDLE      = 100;
    public static final int TYPE_RECORD_START     = 101;
    public static final int TYPE_RECORD_RUNNING   = 102;
    public static final int TYPE_RECORD_END       = 103;

    public static int mCurVideoStatus = TYPE_RECORD_IDLE;

    public static boolean toggleVideoStart() {
        LogUtil.d(TAG, "mCurVideoStatus " + mCurVideoStatus);
        
        // START and RUNNING refuse a second start. For example, two calls from IDLE return true,
        // then false.
        if (mCurVideoStatus == TYPE_RECORD_IDLE || mCurVideoStatus == TYPE_RECORD_END) {
            mCurVideoStatus = TYPE_RECORD_START;
            return true;
        }
        return false;
    }

    /**
     * Resets unconditionally, so callers that check its result always go ahead.
     */
    public static boolean toggleVideoEnd() {
        mCurVideoStatus = TYPE_RECORD_IDLE;
        return true;
    }

    public static void updateRecordStatus(int eventID, int errorCode) {
        if (eventID == OnRecordListener.EVENT_ID_START_RECORD) {
            // Only 1002 on START_RECORD means recording began. Any other code there, such as -15
            // or -17, returns the status to IDLE, so a new start is allowed.
            if (errorCode == 1002) {
                mCurVideoStatus = TYPE_RECORD_RUNNING;
            } else {
                mCurVideoStatus = TYPE_RECORD_IDLE;
            }
        } else if (eventID == OnRecordListener.EVENT_ID_END_RECORD) {
            mCurVideoStatus = TYPE_RECORD_END;
        }
    }

    public static boolean isRecording() {
        return mCurVideoStatus == TYPE_RECORD_RUNNING;
    }
}
