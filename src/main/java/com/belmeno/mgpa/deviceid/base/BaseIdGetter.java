package com.belmeno.mgpa.deviceid.base;

import android.content.Context;

import com.belmeno.mgpa.deviceid.IDeviceIDGetter;

public class BaseIdGetter {
    protected final Context context;
    protected final IDeviceIDGetter getter;

    public BaseIdGetter(Context context, IDeviceIDGetter getter) {
        this.context = context;
        this.getter = getter;
    }
}
