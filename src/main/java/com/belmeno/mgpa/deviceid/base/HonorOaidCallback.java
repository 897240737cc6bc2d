package com.belmeno.mgpa.deviceid.base;

import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The callback the Honor id service calls back into: code 1 carries a result code and a Bundle,
 * code 2 a result code and five plain values.
 */
public class HonorOaidCallback {
    private static final String DESCRIPTOR = "com.hihonor.cloudservice.oaid.IOAIDCallBack";

    public abstract static class HonorOaidCallbackStub extends Binder implements IInterface {

        public HonorOaidCallbackStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public abstract void onResult(int code, Bundle bundle);

        public abstract void onResult(int code, long longValue, boolean boolValue, float floatValue, double doubleValue, String stringValue);

        @Override
        public Binder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = data.readInt();
                    Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    onResult(result, bundle);
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    onResult(data.readInt(), data.readLong(), data.readInt() != 0, data.readFloat(), data.readDouble(), data.readString());
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
