/*
 * Callback contract for recording results; senders pass one of the IDs 1 to 5 below as eventID.
 */
package com.rallaria.pandora.srp;

public interface OnRecordListener {
    int EVENT_ID_START_RECORD    = 1;
    int EVENT_ID_END_RECORD      = 2;
    int EVENT_ID_GENERATE_VIDEO  = 3;
    int EVENT_ID_SHOW_DIALOG     = 4;
    int EVENT_ID_LIFECYCLE       = 5;

    void onRecordResult(int eventID, int errorCode, String extraInfo);
}
