/*
 * Callback interface with three notifications. The first carries a battery level and status. The
 * second carries a query result as a tag, a flag, a description, four codes and six groups of
 * description, code and value fields. The third carries a start-speed type, flag and description.
 */
package com.melvatia.sdk;

public interface MNAObserver {
    void OnBatteryChangedNotify(int level, int status);

    void OnQueryKartinNotify(String tag, int flag, String desc, int firstCode, int secondCode, int thirdCode,
            int fourthCode, String firstGroupDesc, int firstGroupCode, int firstGroupValue, String secondGroupDesc,
            int secondGroupCode, int secondGroupValue, String thirdGroupDesc, int thirdGroupCode,
            int thirdGroupValue, String fourthGroupDesc, int fourthGroupCode, int fourthGroupValue,
            int fourthGroupExtra, String fifthGroupDesc, int fifthGroupCode, String sixthGroupDesc,
            int sixthGroupCode);

    void OnStartSpeedNotify(int type, int flag, String desc);

}
