/*
 * Binder contract between clients and the IM service: connection control, login steps, sending
 * PAPacket objects, callback registration, a connection check and clearing unread counts. Proxy
 * marshals each call into a Parcel that starts with the interface token and sends it with a
 * transaction code; Stub.onTransact reads the arguments back in the same order before the
 * implementation runs, and results and exceptions return in the reply Parcel. Callbacks travel as
 * binders, so the service can call back into the client through IRemoteServiceCallback.
 */
package com.pingan.core.im.server;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.pingan.core.im.packets.model.PAPacket;

/**
 * Binder 接口 (IRemoteServiceAidlInterface.aidl 的 Java 形式): Stub 在服务端实现, Proxy 跨进程调用;
 * 同一进程内 asInterface 直接返回 Stub 本身.
 */
public interface IRemoteServiceAidlInterface extends IInterface {
    /**
     * No arguments and no result: only the token and transaction code are sent, yet the call still
     * waits for the service and rethrows its exception.
     */
    void requestConnection() throws RemoteException;
    void requestDisconnect() throws RemoteException;
    void requestLoginAccesstoken() throws RemoteException;
    void requestLoginSuccess() throws RemoteException;
    void doSend(PAPacket packet) throws RemoteException;
    void doSendNew(PAPacket packet) throws RemoteException;
    /**
     * The implementation's boolean comes back as an int 1 or 0 in the reply.
     */
    boolean registerCallback(IRemoteServiceCallback callback) throws RemoteException;
    boolean unregisterCallback(IRemoteServiceCallback callback) throws RemoteException;
    boolean isSocketConnection() throws RemoteException;
    void clearMessageUnread(String targetID, long messageTimeStamp, String conversationID) throws RemoteException;

    public static abstract class Stub extends Binder implements IRemoteServiceAidlInterface {
        /**
         * Interface token that every Proxy call writes first and enforceInterface checks; both
         * processes must use the same string or every call is rejected.
         */
        private static final String DESCRIPTOR = "com.pingan.core.im.server.IRemoteServiceAidlInterface";
        /**
         * Codes are consecutive offsets from FIRST_CALL_TRANSACTION; client and service must be
         * built with the same numbering, because the code alone selects the method, and a
         * renumbered code would run a different one.
         */
        static final int TRANSACTION_requestConnection = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_requestDisconnect = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_requestLoginAccesstoken = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_requestLoginSuccess = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_doSend = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_doSendNew = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_isSocketConnection = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_clearMessageUnread = IBinder.FIRST_CALL_TRANSACTION + 9;

        /**
         * attachInterface registers this object under DESCRIPTOR, which is what lets
         * queryLocalInterface find it when the binder is used inside its own process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null; otherwise the result is the local Stub or a new Proxy wrapping
         * the remote binder, so each lookup on a remote binder allocates a fresh Proxy.
         */
        public static IRemoteServiceAidlInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IRemoteServiceAidlInterface) {
                return (IRemoteServiceAidlInterface) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is the framework's descriptor query, answered with DESCRIPTOR
            // before any token check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_requestConnection: {
                    // enforceInterface throws SecurityException when the caller's token is not
                    // DESCRIPTOR, so a mismatched client fails before the method runs.
                    data.enforceInterface(DESCRIPTOR);
                    this.requestConnection();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_requestDisconnect: {
                    data.enforceInterface(DESCRIPTOR);
                    this.requestDisconnect();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_requestLoginAccesstoken: {
                    data.enforceInterface(DESCRIPTOR);
                    this.requestLoginAccesstoken();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_requestLoginSuccess: {
                    data.enforceInterface(DESCRIPTOR);
                    this.requestLoginSuccess();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_doSend: {
                    data.enforceInterface(DESCRIPTOR);
                    // A leading int marks presence: 0 means null, any other value means a PAPacket
                    // follows and is rebuilt through PAPacket.CREATOR.
                    PAPacket packet = data.readInt() != 0 ? PAPacket.CREATOR.createFromParcel(data) : null;
                    this.doSend(packet);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_doSendNew: {
                    data.enforceInterface(DESCRIPTOR);
                    PAPacket packet = data.readInt() != 0 ? PAPacket.CREATOR.createFromParcel(data) : null;
                    this.doSendNew(packet);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    // The binder read here goes through the callback's own asInterface, so a
                    // callback from another process becomes an IRemoteServiceCallback proxy and a
                    // null binder becomes null.
                    IRemoteServiceCallback callback = IRemoteServiceCallback.Stub.asInterface(data.readStrongBinder());
                    boolean _result = this.registerCallback(callback);
                    reply.writeNoException();
                    // writeNoException must come before the result, because Proxy calls
                    // readException before readInt.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    IRemoteServiceCallback callback = IRemoteServiceCallback.Stub.asInterface(data.readStrongBinder());
                    boolean _result = this.unregisterCallback(callback);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isSocketConnection: {
                    data.enforceInterface(DESCRIPTOR);
                    // No arguments are read; only the result is written back.
                    boolean _result = this.isSocketConnection();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_clearMessageUnread: {
                    data.enforceInterface(DESCRIPTOR);
                    // Read order must match Proxy's writes: string, long, string.
                    String targetID = data.readString();
                    long messageTimeStamp = data.readLong();
                    String conversationID = data.readString();
                    this.clearMessageUnread(targetID, messageTimeStamp, conversationID);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled above go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IRemoteServiceAidlInterface {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void requestConnection() throws RemoteException {
                // Both Parcels come from the framework pool and are returned in finally, even when
                // transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes this a two-way call: the thread waits until the service's
                    // onTransact has returned.
                    mRemote.transact(Stub.TRANSACTION_requestConnection, _data, _reply, 0);
                    // Rethrows an exception that the service side wrote into the reply; returns
                    // normally after writeNoException.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void requestDisconnect() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_requestDisconnect, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void requestLoginAccesstoken() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_requestLoginAccesstoken, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void requestLoginSuccess() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_requestLoginSuccess, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void doSend(PAPacket packet) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same presence flag the Stub expects: 1 followed by the packet's own parcel
                    // data, or 0 alone for null.
                    if (packet != null) {
                        _data.writeInt(1);
                        packet.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // doSend and doSendNew marshal identically and differ only in the transaction
                    // code, so the service tells them apart by code alone.
                    mRemote.transact(Stub.TRANSACTION_doSend, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void doSendNew(PAPacket packet) throws RemoteException {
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
                    mRemote.transact(Stub.TRANSACTION_doSendNew, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean registerCallback(IRemoteServiceCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the callback's binder crosses the process; passing a Stub lets the
                    // service call it back, and null is sent as a null binder.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
                    _reply.readException();
                    // Must come after readException; any nonzero int counts as true.
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean unregisterCallback(IRemoteServiceCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_unregisterCallback, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isSocketConnection() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isSocketConnection, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void clearMessageUnread(String targetID, long messageTimeStamp, String conversationID) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Written in the order the Stub reads them; swapping or adding a parameter
                    // needs both sides changed together.
                    _data.writeString(targetID);
                    _data.writeLong(messageTimeStamp);
                    _data.writeString(conversationID);
                    mRemote.transact(Stub.TRANSACTION_clearMessageUnread, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
