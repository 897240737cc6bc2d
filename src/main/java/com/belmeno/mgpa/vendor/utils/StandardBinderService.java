package com.belmeno.mgpa.vendor.utils;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of the vendor's standard binder service (descriptor
 * com.belmeno.mgpa.vendorsdk.v2_0.IService, transactions 1 to 5 in the order of the methods).
 */
public class StandardBinderService {
    public static final String DESCRIPTOR = "com.belmeno.mgpa.vendorsdk.v2_0.IService";

    private final IBinder remote;

    public StandardBinderService(IBinder remote) {
        this.remote = remote;
    }

    /**
     * 0 supported, 1 authentication failed, -1 not supported.
     */
    public int getSupportState() throws RemoteException {
        Parcel reply = call(1, data());
        try {
            return reply.readInt();
        } finally {
            reply.recycle();
        }
    }

    public String getSupportStrategy() throws RemoteException {
        return readString(call(2, data()));
    }

    public String getSystemData(int key, String args) throws RemoteException {
        Parcel data = data();
        data.writeInt(key);
        data.writeString(args);
        return readString(call(3, data));
    }

    public void updateGameInfo(String json) throws RemoteException {
        Parcel data = data();
        data.writeString(json);
        call(4, data).recycle();
    }

    public void registerCallback(VendorCallback callback) throws RemoteException {
        Parcel data = data();
        data.writeStrongBinder(callback.asBinder());
        call(5, data).recycle();
    }

    private static Parcel data() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        return data;
    }

    private Parcel call(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            reply.readException();
            return reply;
        } finally {
            data.recycle();
        }
    }

    private static String readString(Parcel reply) {
        try {
            return reply.readString();
        } finally {
            reply.recycle();
        }
    }
}
