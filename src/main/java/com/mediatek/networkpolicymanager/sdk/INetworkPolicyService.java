/*
 * Defines the binder contract between callers and a network policy service that reports SDK
 * version support, accepts booster settings, and takes fast-switch listeners and settings. On the
 * calling side, Stub.asInterface returns either the local object or a Proxy. The Proxy writes the
 * interface token and each argument into a Parcel and sends it with a transaction code. On the
 * service side, Stub.onTransact reads the same fields in the same order and dispatches to the
 * abstract methods. A nullable parcelable argument travels as an int flag followed by the object.
 * When a transaction is not handled, each Proxy method falls back to a process-wide default
 * implementation, if one was registered.
 */
package com.mediatek.networkpolicymanager.sdk;

import android.os.IInterface;

public interface INetworkPolicyService extends IInterface
{
    /** Default implementation for INetworkPolicyService. */
    public static class Default implements com.mediatek.networkpolicymanager.sdk.INetworkPolicyService
    {
        /**
         * Returns 0 for every version string. With the other methods here, this makes an
         * implementation whose results are zero or false and whose void calls do nothing, suitable
         * for registering through setDefaultImpl.
         */
        @Override public int versionSupported(java.lang.String sdk_version)
        {
            return 0;
        }
        @Override public boolean configBoosterInfo(com.mediatek.networkpolicymanager.sdk.booster.BoosterInfo mode)
        {
            return false;
        }
        @Override public void addFastSwitchListener(com.mediatek.networkpolicymanager.sdk.fastswitch.FastSwitchListener listener, android.os.Bundle extras)
        {
        }
        @Override public void configFastSwitchInfo(com.mediatek.networkpolicymanager.sdk.fastswitch.FastSwitchInfo fs_info)
        {
        }
        @Override public int configFastSwitchInfoWithIntResult(com.mediatek.networkpolicymanager.sdk.fastswitch.FastSwitchInfo fs_info)
        {
            return 0;
        }
        /**
         * No binder backs this object, so it cannot be sent across processes.
         */
        @Override public android.os.IBinder asBinder()
        {
            return null;
        }
    }
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements com.mediatek.networkpolicymanager.sdk.INetworkPolicyService
    {
        /**
         * Written first into every call's Parcel and checked by enforceInterface on arrival. Both
         * ends must use the identical string, or each call is rejected before its arguments are
         * read. It is also the answer to INTERFACE_TRANSACTION.
         */
        private static final java.lang.String DESCRIPTOR = "com.mediatek.networkpolicymanager.INetworkPolicyService";
        /** Construct the stub at attach it to the interface. */
        public Stub()
        {
            // Registering this object under DESCRIPTOR makes queryLocalInterface on this binder
            // return the object itself, which lets asInterface skip the Proxy for callers in the
            // same process.
            this.attachInterface(this, DESCRIPTOR);
        }
        /**
         * Cast an IBinder object into an com.mediatek.networkpolicymanager.sdk.INetworkPolicyService interface,
         * generating a proxy if needed.
         */
        public static com.mediatek.networkpolicymanager.sdk.INetworkPolicyService asInterface(android.os.IBinder obj)
        {
            // A null binder yields a null service rather than a Proxy that would fail on its first
            // call.
            if ((obj==null)) {
                return null;
            }
            // For a binder in the same process, the real implementation is returned, so calls run
            // directly without parceling. A remote binder gets a Proxy that marshals each call.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof com.mediatek.networkpolicymanager.sdk.INetworkPolicyService))) {
                return ((com.mediatek.networkpolicymanager.sdk.INetworkPolicyService)iin);
            }
            return new Proxy(obj);
        }
        @Override public android.os.IBinder asBinder()
        {
            return this;
        }
        /**
         * Reads arguments in exactly the order the matching Proxy method wrote them. A change to
         * the order or the number of fields must be made on both sides, or values are read from
         * the wrong positions.
         */
        @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
        {
            switch (code)
            {
                // Answers the standard descriptor query without a token check, so a client can
                // learn which interface this binder serves.
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_versionSupported:
                {
                    // The token is checked before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    int _result = this.versionSupported(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_configBoosterInfo:
                {
                    data.enforceInterface(DESCRIPTOR);
                    com.mediatek.networkpolicymanager.sdk.booster.BoosterInfo _arg0;
                    // A leading int of 0 means the caller passed null. Any other value means a
                    // BoosterInfo follows, matching the 1/0 flag the Proxy writes.
                    if ((0!=data.readInt())) {
                        _arg0 = com.mediatek.networkpolicymanager.sdk.booster.BoosterInfo.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg0 = null;
                    }
                    boolean _result = this.configBoosterInfo(_arg0);
                    reply.writeNoException();
                    // The boolean travels as an int, 1 for true and 0 for false. The Proxy turns
                    // any non-zero value back into true.
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
                case TRANSACTION_addFastSwitchListener:
                {
                    data.enforceInterface(DESCRIPTOR);
                    com.mediatek.networkpolicymanager.sdk.fastswitch.FastSwitchListener _arg0;
                    // The listener arrives as a binder and is turned back into a
                    // FastSwitchListener, so calls on it reach the caller's process.
                    _arg0 = com.mediatek.networkpolicymanager.sdk.fastswitch.FastSwitchListener.Stub.asInterface(data.readStrongBinder());
                    android.os.Bundle _arg1;
                    if ((0!=data.readInt())) {
                        _arg1 = android.os.Bundle.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg1 = null;
                    }
                    // Nothing is written to reply because the Proxy sends this call one-way with
                    // no reply Parcel. The caller never sees an outcome from the service.
                    this.addFastSwitchListener(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_configFastSwitchInfo:
                {
                    data.enforceInterface(DESCRIPTOR);
                    com.mediatek.networkpolicymanager.sdk.fastswitch.FastSwitchInfo _arg0;
                    if ((0!=data.readInt())) {
                        _arg0 = com.mediatek.networkpolicymanager.sdk.fastswitch.FastSwitchInfo.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg0 = null;
                    }
                    this.configFastSwitchInfo(_arg0);
                    return true;
                }
                case TRANSACTION_configFastSwitchInfoWithIntResult:
                {
                    data.enforceInterface(DESCRIPTOR);
                    com.mediatek.networkpolicymanager.sdk.fastswitch.FastSwitchInfo _arg0;
                    if ((0!=data.readInt())) {
                        _arg0 = com.mediatek.networkpolicymanager.sdk.fastswitch.FastSwitchInfo.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg0 = null;
                    }
                    // Unlike configFastSwitchInfo, this variant is synchronous and returns the
                    // service's int to the caller.
                    int _result = this.configFastSwitchInfoWithIntResult(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
            }
            // Codes not listed above go to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }
        public static class Proxy implements com.mediatek.networkpolicymanager.sdk.INetworkPolicyService
        {
            private android.os.IBinder mRemote;
            public Proxy(android.os.IBinder remote)
            {
                mRemote = remote;
            }
            @Override public android.os.IBinder asBinder()
            {
                return mRemote;
            }
            public java.lang.String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }
            @Override public int versionSupported(java.lang.String sdk_version) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(sdk_version);
                    // transact returns false when the other side does not handle the code. Only
                    // then, and only if a default implementation was registered, is the call
                    // served locally by that implementation.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_versionSupported, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().versionSupported(sdk_version);
                    }
                    // Rethrows any exception the service recorded in place of writeNoException,
                    // before the result is read, so a failed remote call surfaces as an exception
                    // rather than as a result value.
                    _reply.readException();
                    _result = _reply.readInt();
                }
                finally {
                    // Both Parcels go back to the pool in finally, including on the early
                    // default-implementation return and when an exception is thrown.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override public boolean configBoosterInfo(com.mediatek.networkpolicymanager.sdk.booster.BoosterInfo mode) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the 1/0 presence flag that onTransact reads before deciding whether
                    // to unparcel a BoosterInfo.
                    if ((mode!=null)) {
                        _data.writeInt(1);
                        mode.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_configBoosterInfo, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().configBoosterInfo(mode);
                    }
                    _reply.readException();
                    _result = (0!=_reply.readInt());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override public void addFastSwitchListener(com.mediatek.networkpolicymanager.sdk.fastswitch.FastSwitchListener listener, android.os.Bundle extras) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener is sent as a null binder. Otherwise the listener's own
                    // binder is sent so that the service can call back into it.
                    _data.writeStrongBinder((((listener!=null))?(listener.asBinder()):(null)));
                    if ((extras!=null)) {
                        _data.writeInt(1);
                        extras.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    // With FLAG_ONEWAY and a null reply, transact returns without waiting for the
                    // service, so this method cannot report the service's outcome.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_addFastSwitchListener, _data, null, android.os.IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().addFastSwitchListener(listener, extras);
                        return;
                    }
                }
                finally {
                    _data.recycle();
                }
            }
            @Override public void configFastSwitchInfo(com.mediatek.networkpolicymanager.sdk.fastswitch.FastSwitchInfo fs_info) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((fs_info!=null)) {
                        _data.writeInt(1);
                        fs_info.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_configFastSwitchInfo, _data, null, android.os.IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().configFastSwitchInfo(fs_info);
                        return;
                    }
                }
                finally {
                    _data.recycle();
                }
            }
            @Override public int configFastSwitchInfoWithIntResult(com.mediatek.networkpolicymanager.sdk.fastswitch.FastSwitchInfo fs_info) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((fs_info!=null)) {
                        _data.writeInt(1);
                        fs_info.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    // Sent with flags 0, so the caller blocks until the service writes its reply.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_configFastSwitchInfoWithIntResult, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().configFastSwitchInfoWithIntResult(fs_info);
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            /**
             * Shared by every Proxy in the process. It is written only through setDefaultImpl and
             * read through getDefaultImpl.
             */
            public static com.mediatek.networkpolicymanager.sdk.INetworkPolicyService sDefaultImpl;
        }
        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION, which is 1. So versionSupported is 1,
         * configBoosterInfo is 2, and configFastSwitchInfoWithIntResult is 5. Both ends must agree
         * on these numbers: a peer using a different order would run the wrong method for a given
         * code.
         */
        static final int TRANSACTION_versionSupported = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_configBoosterInfo = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_addFastSwitchListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_configFastSwitchInfo = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_configFastSwitchInfoWithIntResult = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        /**
         * Can succeed only once per process. A second call throws IllegalStateException even when
         * its argument is null. A null argument on the first call changes nothing and returns
         * false.
         */
        public static boolean setDefaultImpl(com.mediatek.networkpolicymanager.sdk.INetworkPolicyService impl) {
            if (Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }
        public static com.mediatek.networkpolicymanager.sdk.INetworkPolicyService getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }
    }
    public int versionSupported(java.lang.String sdk_version) throws android.os.RemoteException;
    public boolean configBoosterInfo(com.mediatek.networkpolicymanager.sdk.booster.BoosterInfo mode) throws android.os.RemoteException;
    public void addFastSwitchListener(com.mediatek.networkpolicymanager.sdk.fastswitch.FastSwitchListener listener, android.os.Bundle extras) throws android.os.RemoteException;
    public void configFastSwitchInfo(com.mediatek.networkpolicymanager.sdk.fastswitch.FastSwitchInfo fs_info) throws android.os.RemoteException;
    public int configFastSwitchInfoWithIntResult(com.mediatek.networkpolicymanager.sdk.fastswitch.FastSwitchInfo fs_info) throws android.os.RemoteException;
}
