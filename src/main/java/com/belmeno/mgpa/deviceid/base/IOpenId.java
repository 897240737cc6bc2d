/*
 * Client side of a binder interface whose single call takes a package name, a signature string and
 * a key, and returns an identifier string. Stub.asInterface gives either the in-process object or
 * a Proxy that marshals the three strings into transaction code 1. Failures are printed and
 * surface as a null return, so callers must handle null rather than exceptions.
 */
package com.belmeno.mgpa.deviceid.base;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public interface IOpenId extends IInterface {

    String getOuid(String packageName, String signature, String key);

    abstract class Stub extends Binder implements IOpenId {

        /**
         * Returns the local implementation when the binder lives in this process, and otherwise
         * wraps it in Proxy. A null binder gives null.
         */
        public static IOpenId asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            } else {
                IInterface localInterface = iBinder.queryLocalInterface("com.heytap.openid.IOpenID");
                return (localInterface != null && localInterface instanceof IOpenId ?
                        (IOpenId) localInterface : new IOpenId.Stub.Proxy(iBinder));
            }
        }

        public static class Proxy implements IOpenId {
            /**
             * Binder that every call is sent through; asBinder hands the same object back.
             */
            public IBinder remote;

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            public Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public String getOuid(String packageName, String signature, String key) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String retVal = null;

                try {
                    data.writeInterfaceToken("com.heytap.openid.IOpenID");
                    // Parcel entries carry no names, so the order packageName, signature, key is
                    // the request format itself; a null argument is written as a null string
                    // entry.
                    data.writeString(packageName);
                    data.writeString(signature);
                    data.writeString(key);
                    remote.transact(1, data, reply, 0);
                    // A remote exception is rethrown here before the result is read, and the catch
                    // turns it into a null return.
                    reply.readException();
                    retVal = reply.readString();
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return retVal;
            }
        }
    }
}
