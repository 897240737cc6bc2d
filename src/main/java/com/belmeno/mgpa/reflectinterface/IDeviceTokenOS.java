package com.belmeno.mgpa.reflectinterface;

/**
 * Same methods as deviceid.IDeviceIDGetter.OSTool.
 */
public interface IDeviceTokenOS {
    String getBrand();

    String getManufacturer();
}
