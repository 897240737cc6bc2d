package com.belmeno.mgpa.reflectinterface;

/**
 * Same methods as deviceid.IDeviceIDGetter.LogTool.
 */
public interface IDeviceTokenLog {
    void print(String msg);

    void debug(String msg);

    void error(String msg);
}
