/*
 * Defines a Binder interface that carries a key/value string callback between processes. Stub is
 * the receiving side: a subclass implements systemCallBack, and onTransact unpacks incoming
 * parcels into that call. Proxy is the sending side and packs the two strings into a transaction.
 * asInterface returns the local object when the binder lives in the same process and wraps it in a
 * Proxy otherwise.
 */
package com.belmeno.mgpa.vendorsdk.v2_0;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 这个接口定义私有的AIDL callback接口的实现
 */
public interface ICallBack extends IInterface {

    void systemCallBack(String  key,String data)
            throws RemoteException;

    public abstract class Stub extends Binder implements ICallBack {
        private static final String DESCRIPTOR = "com.belmeno.mgpa.vendorsdk.v2_0.ICallBack";

        /**
         * Each method needs its own transaction code. This is the only one, so an added method
         * would need a different code.
         */
        static final int TRANSACTION_systemCallBack = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ICallBack asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin= obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && (iin instanceof ICallBack)) {
                return (ICallBack) iin;
            }
            return new ICallBack.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;

                case TRANSACTION_systemCallBack:
                    // Checks the interface token that the Proxy writes before its arguments. The
                    // two strings are then read in the order the Proxy writes them, key first, so
                    // reordering either side would swap the arguments.
                    data.enforceInterface(DESCRIPTOR);
                    String result = data.readString();
                    String payLoad = data.readString();
                    this.systemCallBack(result,payLoad);

                    reply.writeNoException();
                    return true;
            }
            // Any other code falls back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy implements ICallBack {
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote= remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override
            public void systemCallBack(String key,String value) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // write the value to parcel
                    _data.writeString(key);
                    _data.writeString(value);
                    // Flags 0 make a blocking call. readException then rethrows any exception the
                    // remote side reported, and the finally block recycles both parcels even when
                    // transact throws.
                    mRemote.transact(Stub.TRANSACTION_systemCallBack, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }
    }
}
