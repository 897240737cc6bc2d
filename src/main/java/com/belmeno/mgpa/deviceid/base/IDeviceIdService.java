/*
 * Client side of a binder interface with one call that returns a device identifier string.
 * Stub.asInterface turns an IBinder from a bound service into this interface, either as the
 * in-process object or wrapped in Proxy. Proxy.getDeviceId sends transaction code 1 with only the
 * interface token and reads back one string. Any failure is printed and comes back as a null
 * return, so callers see null rather than an exception.
 */
package com.belmeno.mgpa.deviceid.base;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public interface IDeviceIdService extends IInterface {

    String getDeviceId();

    abstract class Stub extends Binder implements IDeviceIdService {

        /**
         * A same-process binder returns its local object, and a remote one is wrapped in Proxy. A
         * null binder gives null.
         */
        public static IDeviceIdService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            } else {
                IInterface localInterface = iBinder.queryLocalInterface("com.samsung.android.deviceidservice.IDeviceIdService");
                return (localInterface != null && localInterface instanceof IDeviceIdService ?
                        (IDeviceIdService) localInterface : new IDeviceIdService.Stub.Proxy(iBinder));
            }
        }

        public static final class Proxy implements IDeviceIdService {
            private IBinder remote;

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            public Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public String getDeviceId() {
                // Passing null for the package name leaves the request parcel holding only the
                // interface token.
                return this.transactForString(1, null);
            }

            /**
             * Writes the token, then the optional string, then makes a blocking transact (flag 0)
             * and reads the reply string.
             */
            private String transactForString(int transactId, String packageName) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String retVal = null;

                try {
                    data.writeInterfaceToken("com.samsung.android.deviceidservice.IDeviceIdService");
                    if (packageName != null) {
                        data.writeString(packageName);
                    }
                    remote.transact(transactId, data, reply, 0);
                    // readException rethrows an error the service wrote into the reply, so it must
                    // come before readString; the catch below then turns that error into a null
                    // result.
                    reply.readException();
                    retVal = reply.readString();
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    // Both parcels are recycled in finally whether the call succeeded or failed,
                    // which is why retVal is returned only after the block.
                    reply.recycle();
                    data.recycle();
                }

                return retVal;
            }
        }
    }
}
