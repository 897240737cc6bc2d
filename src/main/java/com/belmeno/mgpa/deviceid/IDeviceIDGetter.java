package com.belmeno.mgpa.deviceid;

/**
 * Receives the device id. The method names equal those of reflectinterface.IDeviceToken*, since
 * the caller's objects are forwarded to these interfaces by name.
 */
public interface IDeviceIDGetter {
    void onComplete(DeviceIDResult result, String oaid);

    interface LogTool {
        void print(String msg);

        void debug(String msg);

        void error(String msg);
    }

    interface OSTool {
        String getBrand();

        String getManufacturer();
    }
}
