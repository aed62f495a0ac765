/*
 * Binder contract for delivering events across processes: a received packet, a status packet, a
 * connection state or an offline packet, each sent as one nullable parcelable. Proxy writes the
 * interface token, a presence flag and the object; Stub.onTransact reads them back in that order
 * and calls the matching method.
 */
package com.pingan.core.im.server;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.pingan.core.im.packets.model.IMConnectState;
import com.pingan.core.im.packets.model.PAPacket;

/**
 * Binder 接口 (IRemoteServiceCallback.aidl 的 Java 形式): Stub 在服务端实现, Proxy 跨进程调用;
 * 同一进程内 asInterface 直接返回 Stub 本身.
 */
public interface IRemoteServiceCallback extends IInterface {
    /**
     * All four methods return nothing, yet the caller still blocks until the receiver returns,
     * since Proxy sends with flags 0.
     */
    void processPacket(PAPacket packet) throws RemoteException;
    void processStatusPacket(PAPacket packet) throws RemoteException;
    /**
     * The only method carrying IMConnectState instead of PAPacket; the state is rebuilt through
     * IMConnectState.CREATOR.
     */
    void processIMConnectState(IMConnectState state) throws RemoteException;
    void processOfflinePacket(PAPacket packet) throws RemoteException;

    public static abstract class Stub extends Binder implements IRemoteServiceCallback {
        /**
         * Token every Proxy writes first and the Stub checks; it must equal the string used in the
         * other process.
         */
        private static final String DESCRIPTOR = "com.pingan.core.im.server.IRemoteServiceCallback";
        /**
         * Four consecutive codes from FIRST_CALL_TRANSACTION; both sides must share this
         * numbering, as it alone selects the method.
         */
        static final int TRANSACTION_processPacket = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_processStatusPacket = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_processIMConnectState = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_processOfflinePacket = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local Stub when queryLocalInterface finds one, and
         * otherwise a new Proxy, so a callback registered in-process is called directly without a
         * Parcel.
         */
        public static IRemoteServiceCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IRemoteServiceCallback) {
                return (IRemoteServiceCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_processPacket: {
                    data.enforceInterface(DESCRIPTOR);
                    // A zero flag delivers null to processPacket, so implementations can receive
                    // null packets.
                    PAPacket packet = data.readInt() != 0 ? PAPacket.CREATOR.createFromParcel(data) : null;
                    this.processPacket(packet);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_processStatusPacket: {
                    data.enforceInterface(DESCRIPTOR);
                    PAPacket packet = data.readInt() != 0 ? PAPacket.CREATOR.createFromParcel(data) : null;
                    this.processStatusPacket(packet);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_processIMConnectState: {
                    data.enforceInterface(DESCRIPTOR);
                    // Same flag scheme, but the state is rebuilt by IMConnectState.CREATOR; Proxy
                    // writes it with IMConnectState.writeToParcel so the reads line up.
                    IMConnectState state = data.readInt() != 0 ? IMConnectState.CREATOR.createFromParcel(data) : null;
                    this.processIMConnectState(state);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_processOfflinePacket: {
                    data.enforceInterface(DESCRIPTOR);
                    PAPacket packet = data.readInt() != 0 ? PAPacket.CREATOR.createFromParcel(data) : null;
                    this.processOfflinePacket(packet);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Wraps a binder from another process; each method marshals one object and waits for the
         * reply.
         */
        private static class Proxy implements IRemoteServiceCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void processPacket(PAPacket packet) throws RemoteException {
                // Pooled Parcels, recycled in finally whether transact succeeds or throws
                // RemoteException.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (packet != null) {
                        _data.writeInt(1);
                        packet.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_processPacket, _data, _reply, 0);
                    // Rethrows an exception that the receiving Stub reported in the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void processStatusPacket(PAPacket packet) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (packet != null) {
                        _data.writeInt(1);
                        packet.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_processStatusPacket, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void processIMConnectState(IMConnectState state) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Presence flag 1 followed by the state's fields, or 0 alone for null,
                    // matching the Stub's read.
                    if (state != null) {
                        _data.writeInt(1);
                        state.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_processIMConnectState, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void processOfflinePacket(PAPacket packet) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (packet != null) {
                        _data.writeInt(1);
                        packet.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // processOfflinePacket differs from processPacket only in its transaction
                    // code; the packet bytes are the same.
                    mRemote.transact(Stub.TRANSACTION_processOfflinePacket, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
