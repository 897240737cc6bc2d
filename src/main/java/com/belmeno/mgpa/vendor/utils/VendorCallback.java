/*
 * Binder interface for the callback that a vendor service invokes with a type string and a value
 * string. VendorCallbackStub is the local binder. It registers itself under the interface
 * descriptor and turns incoming transactions into systemCallBack calls.
 */
package com.belmeno.mgpa.vendor.utils;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface VendorCallback extends IInterface {
    void systemCallBack(String type, String value);

    abstract class VendorCallbackStub extends Binder implements VendorCallback {

        //返回IBinder对象
        @Override
        public final IBinder asBinder() {
            return this;
        }

        public VendorCallbackStub() {
            this.attachInterface(this, "com.belmeno.mgpa.vendorsdk.v2_0.ICallBack");
        }

        @Override
        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.belmeno.mgpa.vendorsdk.v2_0.ICallBack");
                    return true;
                }
                // Transaction code 1 carries the type, then the value. The reads must follow the
                // sender's write order, and enforceInterface rejects a parcel without the matching
                // descriptor token.
                case 1: {
                    data.enforceInterface("com.belmeno.mgpa.vendorsdk.v2_0.ICallBack");
                    String type = data.readString();
                    String value = data.readString();
                    this.systemCallBack(type, value);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }
    }
}
