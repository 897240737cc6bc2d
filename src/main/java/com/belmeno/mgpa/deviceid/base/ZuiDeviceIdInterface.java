/*
 * Client-side binder interface exposing getId from a remote device-id service. asInterface returns
 * a same-process implementation registered under the descriptor when there is one and otherwise
 * wraps the binder in ZuiDeviceIdProxy. getId sends transaction 1 with only the token and returns
 * the reply string, or null when the call fails.
 */
package com.belmeno.mgpa.deviceid.base;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public interface ZuiDeviceIdInterface extends IInterface {
    abstract class ZuiDeviceIdStub extends Binder implements ZuiDeviceIdInterface {
        public static ZuiDeviceIdInterface asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // For a binder from another process this lookup returns null, which leads to the
            // proxy.
            IInterface iInterface = iBinder.queryLocalInterface("com.zui.deviceidservice.IDeviceidInterface");
            if (iInterface == null || !(iInterface instanceof ZuiDeviceIdInterface)) {
                return new ZuiDeviceIdProxy(iBinder);
            }
            return (ZuiDeviceIdInterface) iInterface;
        }

        public static final class ZuiDeviceIdProxy implements ZuiDeviceIdInterface {
            private IBinder remote;

            public ZuiDeviceIdProxy(IBinder mRemote) {
                remote = mRemote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public String getId() {
                return transactString(1, null);
            }

            /**
             * A non-null word would be written after the token, but getId passes null. Both
             * parcels are recycled in finally, and the null returned from the catch is what the
             * getter treats as an empty id.
             */
            private String transactString(int transactionCode, String word) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String result;
                try {
                    data.writeInterfaceToken("com.zui.deviceidservice.IDeviceidInterface");
                    if (word != null) {
                        data.writeString(word);
                    }
                    remote.transact(transactionCode, data, reply, 0);
                    // A remote exception written into the reply is rethrown here and handled by
                    // the catch below.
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

    String getId();
}
