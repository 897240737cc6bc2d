/*
 * Client-side binder interface for a remote open-id service with two calls. getOaid sends
 * transaction 1 and reads a string, and isLimited sends transaction 2 and reads an int.
 * asInterface uses a same-process implementation registered under the descriptor when there is one
 * and otherwise wraps the binder in HuaweiOpenIdProxy. Neither proxy call throws; a failure
 * returns null or false.
 */
package com.belmeno.mgpa.deviceid.base;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public interface HuaweiOpenIdInterface extends IInterface {

    boolean isLimited();

    String getOaid();

    public abstract class HuaweiOpenIdStub extends Binder implements HuaweiOpenIdInterface {

        public static HuaweiOpenIdInterface asInterface(IBinder iBinder) {

            if (iBinder == null) {
                return null;
            }
            // The same descriptor is written as the interface token in both proxy calls below.
            IInterface iInterface = iBinder.queryLocalInterface("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
            if (iInterface == null || !(iInterface instanceof HuaweiOpenIdInterface)) {
                return new HuaweiOpenIdProxy(iBinder);
            }
            return (HuaweiOpenIdInterface) iInterface;
        }

        public static class HuaweiOpenIdProxy implements HuaweiOpenIdInterface {
            private IBinder remote;


            public HuaweiOpenIdProxy(IBinder mRemote) {
                remote = mRemote;
            }

            @Override
            public boolean isLimited() {
                // Starts false, so a failed transaction reports not limited.
                boolean isLimited = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
                    remote.transact(2, data, reply, 0);
                    reply.readException();
                    // Any non-zero int counts as limited; for example, 1 gives true and 0 gives
                    // false.
                    isLimited = (0 != reply.readInt());
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return isLimited;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public String getOaid() {
                // Stays null when the transaction or readException throws, and the caller reports
                // null as OAID_GET_NULL.
                String oaid = null;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                    oaid = reply.readString();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                } finally {
                    // Recycled on every path; the string has already been read out of the reply,
                    // so the returned value is unaffected.
                    reply.recycle();
                    data.recycle();
                }
                return oaid;
            }
        }
    }
}
