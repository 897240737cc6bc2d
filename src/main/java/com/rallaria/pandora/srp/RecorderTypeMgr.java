/*
 * Keeps one process-wide recording status in a static field, moved between idle, start, running
 * and end by the toggle and update calls and read by isRecording.
 */
package com.rallaria.pandora.srp;

import com.rallaria.pandora.srp.util.log.LogUtil;

public class RecorderTypeMgr {
    private static final String TAG = "PSR RecorderTypeMgr";
    public static final int NOT_RECORDER = -1;
    public final static int TYPE_MOMENT = 1;
    public final static int TYPE_MANUAL = 2;
    public final static int TYPE_JUDGEMENT = 3;
    public final static int TYPE_AR = 4;
    public final static int TYPE_CUT_MERGE = 5;
    public final static int TYPE_OTHER = 6;
    public final static int TYPE_IMG = 7;
    public static final int TYPE_RECORD_IDLE = 100;
    public static final int TYPE_RECORD_START = 101;
    public static final int TYPE_RECORD_RUNNING = 102;
    public static final int TYPE_RECORD_END = 103;
    public static final int ColorSpace_Gamma = 12;
    public static final int ColorSpace_Linear = 13;

    /**
     * Shared static state with no locking; every method reads or writes it directly.
     */
    public static int mCurVideoStatus = TYPE_RECORD_IDLE;

    /**
     * A new start is allowed only from idle or end, e.g. a second call while the status is start
     * returns false and changes nothing.
     */
    public static boolean toggleVideoStart() {
        LogUtil.d(TAG, "mCurVideoStatus " + mCurVideoStatus);
        if (TYPE_RECORD_IDLE == mCurVideoStatus || TYPE_RECORD_END == mCurVideoStatus) {
            mCurVideoStatus = TYPE_RECORD_START;
            return true;
        } else {
            return false;
        }
    }

    public static boolean toggleVideoEnd() {
        mCurVideoStatus = TYPE_RECORD_IDLE;
        return true;
    }

    /**
     * A recordType of 1 with result 1002 marks running and any other result marks idle; 2 marks
     * end; other values leave the status unchanged.
     */
    public static void updateRecordStatus(int recordType, int resultCode) {
        if (recordType == 1) {
            if (resultCode == 1002) {
                mCurVideoStatus = TYPE_RECORD_RUNNING;
            } else {
                mCurVideoStatus = TYPE_RECORD_IDLE;
            }
        } else if (recordType == 2) {
            mCurVideoStatus = TYPE_RECORD_END;
        }
    }

    public static boolean isRecording() {
        return TYPE_RECORD_RUNNING == mCurVideoStatus;
    }
}
