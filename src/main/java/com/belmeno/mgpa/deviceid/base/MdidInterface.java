/*
 * Client-side binder interface exposing getOaid from a remote id service. asInterface prefers a
 * same-process implementation registered under the descriptor and otherwise wraps the binder in
 * MdidProxy. MdidProxy's getOaid sends transaction 3 with only the interface token and returns the
 * reply string, or null when the call fails.
 */
package com.belmeno.mgpa.deviceid.base;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public interface MdidInterface extends IInterface {


  public abstract class MdidStub extends Binder implements MdidInterface {

    public static MdidInterface asInterface(IBinder iBinder) {
      if (iBinder == null) {
        return null;
      }
      IInterface iInterface = iBinder.queryLocalInterface("com.bun.lib.MsaIdInterface");
      if (iInterface == null || !(iInterface instanceof MdidInterface)) {
        return new MdidProxy(iBinder);
      }
      return (MdidInterface) iInterface;
    }

    public static final class MdidProxy implements MdidInterface {
      private IBinder remote;

      public MdidProxy(IBinder mRemote) {
        remote = mRemote;
      }

      @Override
      public IBinder asBinder() {
        return this.remote;
      }

      @Override
      public String getOaid() {
        return transactString(3, null);
      }

      /**
       * word is appended after the token only when it is non-null, and getOaid passes null. Any
       * Throwable returns null after finally recycles both parcels, so callers see a failed call
       * the same way as an absent id.
       */
      private String transactString(int transactionCode, String word) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String result;
        try {
          data.writeInterfaceToken("com.bun.lib.MsaIdInterface");
          if (word != null) {
            data.writeString(word);
          }
          remote.transact(transactionCode, data, reply, 0);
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

  String getOaid();
}
