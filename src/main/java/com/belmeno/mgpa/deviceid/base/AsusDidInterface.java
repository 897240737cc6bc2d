/*
 * Client-side binder interface for reading one id string from a remote service. asInterface
 * returns a same-process implementation registered under the descriptor when there is one, and
 * otherwise wraps the binder in AsusDidProxy. AsusDidProxy's getDid sends transaction 3 with the
 * interface token and reads a string reply, returning null instead of throwing when the
 * transaction fails.
 */
package com.belmeno.mgpa.deviceid.base;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public interface AsusDidInterface extends IInterface {
    abstract class AsusDidStub extends Binder implements AsusDidInterface {
        public static AsusDidInterface asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // queryLocalInterface returns an object only for a binder in this process registered
            // under this descriptor; for a remote service it gives null, which leads to the proxy.
            IInterface iInterface = iBinder.queryLocalInterface("com.asus.msa.SupplementaryDID.IDidAidlInterface");
            if (iInterface == null || !(iInterface instanceof AsusDidInterface)) {
                return new AsusDidProxy(iBinder);
            }
            return (AsusDidInterface) iInterface;
        }

        public static class AsusDidProxy implements AsusDidInterface {
            private IBinder remote;

            public AsusDidProxy(IBinder mRemote) {
                remote = mRemote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public String getDid() {
                return transactString(3);
            }

            /**
             * Writes only the interface token, so the remote method for this code must take no
             * arguments. Both parcels come from a pool and are recycled in finally on every path,
             * including the early null return.
             */
            private String transactString(int transactionCode) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String result;
                try {
                    data.writeInterfaceToken("com.asus.msa.SupplementaryDID.IDidAidlInterface");
                    remote.transact(transactionCode, data, reply, 0);
                    // readException rethrows an exception that the remote side wrote into the
                    // reply; it is caught below like a transport failure.
                    reply.readException();
                    result = reply.readString();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    return null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }
        }
    }

    String getDid();
}
