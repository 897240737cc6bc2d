/*
 * Client-side binder access to a remote id service that answers through a callback. asInterface
 * wraps a remote binder in HonorOaidProxy. registerCallback sends the caller's callback binder
 * with transaction 2, and the id comes back later through that callback rather than in the reply.
 * Transaction errors are rethrown as RuntimeException.
 */
package com.belmeno.mgpa.deviceid.base;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public abstract class HonorOaidStub extends Binder implements IInterface {

    public static HonorOaidProxy asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface queryLocalInterface = binder.queryLocalInterface("com.hihonor.cloudservice.oaid.IOAIDService");
        // A local object is reused only when it is itself a HonorOaidProxy. A null lookup result
        // also fails instanceof and gets a new proxy.
        if (!(queryLocalInterface instanceof HonorOaidProxy)) {
            return new HonorOaidProxy(binder);
        }
        return (HonorOaidProxy) queryLocalInterface;
    }

    public static class HonorOaidProxy implements IInterface {
        public IBinder remote;

        @Override
        public IBinder asBinder() {
            return remote;
        }

        public void registerCallback(HonorOaidCallback.HonorOaidCallbackStub honorOaidCallback) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.hihonor.cloudservice.oaid.IOAIDService");
                // Written as a strong binder so that the remote side can call back into this
                // process through it.
                data.writeStrongBinder(honorOaidCallback);
                // Code 2 must match the registration method on the remote side. Errors are printed
                // and passed on, so the caller can report the failure.
                remote.transact(2, data, reply, 0);
                reply.readException();
            } catch (Throwable e) {

                e.printStackTrace();
                throw new RuntimeException(e);
            } finally {
                // Runs even when the exception is rethrown, so both parcels are recycled on every
                // path.
                data.recycle();
                reply.recycle();
            }
        }

        public HonorOaidProxy(IBinder iBinder) {
            this.remote = iBinder;
        }
    }
}
