/*
 * Binder interface that carries fast-switch notifications across processes. Stub is the receiving
 * side: onTransact checks the interface token, rebuilds the arguments from the Parcel and
 * dispatches to the implementation's methods. Proxy is the sending side: it writes the same token
 * and arguments, then calls transact with the matching transaction code. Both sides must agree on
 * DESCRIPTOR, on the two transaction codes and on the Parcel layout, so a change to any of them
 * must be made on both sides together. A process-wide default implementation receives calls that
 * transact reports as unhandled.
 */
package com.mediatek.networkpolicymanager.sdk.fastswitch;

public interface FastSwitchListener extends android.os.IInterface
{
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.mediatek.networkpolicymanager.sdk.fastswitch.FastSwitchListener
  {
    /**
     * Interface token written by Proxy and checked by enforceInterface in onTransact, so both
     * sides must use the same string.
     */
    private static final java.lang.String DESCRIPTOR = "com.mediatek.networkpolicymanager.fastswitch.IFastSwitchListener";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.mediatek.networkpolicymanager.sdk.fastswitch.FastSwitchListener interface,
     * generating a proxy if needed.
     */
    public static com.mediatek.networkpolicymanager.sdk.fastswitch.FastSwitchListener asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      // Returns the local object directly when the binder lives in this process, so same-process
      // callers skip parceling; otherwise they get a Proxy.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.mediatek.networkpolicymanager.sdk.fastswitch.FastSwitchListener))) {
        return ((com.mediatek.networkpolicymanager.sdk.fastswitch.FastSwitchListener)iin);
      }
      return new com.mediatek.networkpolicymanager.sdk.fastswitch.FastSwitchListener.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      switch (code)
      {
        // Answers the standard descriptor query with this interface's token.
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_onFastSwitchInfoNotify:
        {
          // Throws if the caller wrote a different interface token, so a mismatched client cannot
          // reach the handlers.
          data.enforceInterface(descriptor);
          com.mediatek.networkpolicymanager.sdk.fastswitch.FastSwitchInfo _arg0;
          // Reads the presence flag written by Proxy: 0 means a null info, and any other value
          // means a FastSwitchInfo follows and is read by its CREATOR.
          if ((0!=data.readInt())) {
            _arg0 = com.mediatek.networkpolicymanager.sdk.fastswitch.FastSwitchInfo.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.onFastSwitchInfoNotify(_arg0);
          return true;
        }
        case TRANSACTION_onNativeFastSwitchServiceDied:
        {
          data.enforceInterface(descriptor);
          this.onNativeFastSwitchServiceDied();
          return true;
        }
        default:
        {
          // Unknown codes go to Binder, which handles the system transactions and returns false
          // for the rest.
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    public static final class Proxy implements com.mediatek.networkpolicymanager.sdk.fastswitch.FastSwitchListener
    {
      public final android.os.IBinder mRemote;
      public Proxy(android.os.IBinder remote)
      {
        mRemote = remote;
      }
      @Override public final android.os.IBinder asBinder()
      {
        return mRemote;
      }
      @Override public void onFastSwitchInfoNotify(com.mediatek.networkpolicymanager.sdk.fastswitch.FastSwitchInfo info)
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          // Layout is the token, then an int flag (1 present, 0 null), then the info's own fields;
          // onTransact reads them back in this order.
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((info!=null)) {
            _data.writeInt(1);
            info.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          // Flags 0 make this a blocking two-way call, so the caller waits until the remote
          // handler returns.
          boolean _status = mRemote.transact(Stub.TRANSACTION_onFastSwitchInfoNotify, _data, _reply, 0);
          // A false status means the remote side did not handle the code, so the call goes to the
          // process-wide default implementation instead, if one was set.
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onFastSwitchInfoNotify(info);
            return;
          }
          // Rethrows any exception the remote side wrote into the reply.
          _reply.readException();
        }
        catch (android.os.RemoteException e) {
          // the remote side is gone; nothing to notify
        }
        finally {
          // Both parcels come from a pool and go back to it on every path, including the early
          // return.
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override
      public void onNativeFastSwitchServiceDied()
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Carries only the interface token, with no arguments.
          boolean _status = mRemote.transact(Stub.TRANSACTION_onNativeFastSwitchServiceDied, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onNativeFastSwitchServiceDied();
            return;
          }
          _reply.readException();
        }
        catch (android.os.RemoteException e) {
          // the remote side is gone; nothing to notify
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      /**
       * Fallback target for both Proxy methods. It is shared by every Proxy in the process and set
       * through Stub.setDefaultImpl.
       */
      public static com.mediatek.networkpolicymanager.sdk.fastswitch.FastSwitchListener sDefaultImpl;
    }
    /**
     * Codes start at FIRST_CALL_TRANSACTION so they stay clear of Binder's reserved system codes,
     * and their order must match on both sides.
     */
    static final int TRANSACTION_onFastSwitchInfoNotify = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_onNativeFastSwitchServiceDied = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    /**
     * Can be set at most once. A second call throws even if the first value was non-null, and a
     * null argument returns false and leaves the fallback unset.
     */
    public static boolean setDefaultImpl(com.mediatek.networkpolicymanager.sdk.fastswitch.FastSwitchListener impl) {
      if (Stub.Proxy.sDefaultImpl != null) {
        throw new IllegalStateException("setDefaultImpl() called twice");
      }
      if (impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    public static com.mediatek.networkpolicymanager.sdk.fastswitch.FastSwitchListener getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
  public void onFastSwitchInfoNotify(com.mediatek.networkpolicymanager.sdk.fastswitch.FastSwitchInfo info);
  public void onNativeFastSwitchServiceDied();
}
