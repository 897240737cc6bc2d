package com.belmeno.mgpa.reflectinterface;

/**
 * Same method as deviceid.IDeviceIDGetter, which Reflect.as forwards by name.
 */
public interface IDeviceTokenListener {
    void onComplete(Object result, String oaid);
}
