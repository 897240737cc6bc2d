/*
 * Client-side binder interface exposing getId from a remote id supplier. asInterface prefers a
 * same-process implementation found under the descriptor and otherwise wraps the binder in
 * CreatorIdsProxy. getId calls transactString with code 3 and no argument, so only the token is
 * written, and returns the reply string, or null on any failure.
 */
package com.belmeno.mgpa.deviceid.base;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public interface CreatorIdsInterface extends IInterface {


    public abstract class CreatorIdsStub extends Binder implements CreatorIdsInterface {

        public static CreatorIdsInterface asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface("com.android.creator.IdsSupplier");
            // The null test is already covered by instanceof, which is false for null; either way
            // a binder from another process gets a proxy.
            if (iInterface == null || !(iInterface instanceof CreatorIdsInterface)) {
                return new CreatorIdsProxy(iBinder);
            }
            return (CreatorIdsInterface) iInterface;
        }

        public static final class CreatorIdsProxy implements CreatorIdsInterface {
            private IBinder remote;

            public CreatorIdsProxy(IBinder mRemote) {
                remote = mRemote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public String getId() {
                return transactString(3, null);
            }

            /**
             * word is written after the token only when it is non-null. getId passes null, so a
             * caller that supplies an argument changes the parcel layout the remote side reads.
             */
            private String transactString(int transactionCode, String word) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String result;
                try {
                    data.writeInterfaceToken("com.android.creator.IdsSupplier");
                    if (word != null) {
                        data.writeString(word);
                    }
                    remote.transact(transactionCode, data, reply, 0);
                    reply.readException();
                    // Any Throwable, including a remote exception rethrown by readException,
                    // returns null, and finally still recycles both parcels before that return.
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
