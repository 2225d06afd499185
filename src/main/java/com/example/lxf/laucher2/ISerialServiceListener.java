package com.example.lxf.laucher2;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract for a listener of the serial service: the service calls it with what the board
 * sends and whenever the board's connection opens or is lost. Written in the same form as
 * ISerialService; the transaction codes in Stub are the wire format shared by both sides.
 */
public interface ISerialServiceListener extends IInterface {
    /** What the board sent, as hex text ("A5 81 ..."). */
    void onReceive(String data) throws RemoteException;

    /** true once the board's serial port is open, false when it could not be reached or was lost. */
    void onConnectState(boolean connected) throws RemoteException;

    /**
     * Listener-side base class. Extend it to implement the listener and hand it to the service
     * through asBinder(). Its constructor attaches itself under DESCRIPTOR, so a service in the
     * same process gets this object back directly instead of a Proxy.
     */
    abstract class Stub extends Binder implements ISerialServiceListener {
        /**
         * Both sides must use the same string: writeInterfaceToken sends it, and enforceInterface
         * checks it on every call.
         */
        private static final String DESCRIPTOR = "com.example.lxf.laucher2.ISerialServiceListener";
        /**
         * The codes start at IBinder.FIRST_CALL_TRANSACTION (1). Changing or reordering them
         * breaks the contract with the other side.
         */
        static final int TRANSACTION_onReceive = 1;
        static final int TRANSACTION_onConnectState = 2;

        /** Service-side stub that marshals each call into a Parcel and sends it over mRemote. */
        private static class Proxy implements ISerialServiceListener {
            /**
             * Used when the remote side does not handle a transaction code; it can be set only
             * once.
             */
            public static ISerialServiceListener sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public void onReceive(String data) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token goes first, so the receiver's enforceInterface can check it before
                    // reading arguments.
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeString(data);
                    // transact returns false when the remote did not handle the code. The default
                    // implementation, if one is set, then takes the call locally.
                    if (!this.mRemote.transact(Stub.TRANSACTION_onReceive, parcel, reply, 0)) {
                        if (Stub.getDefaultImpl() != null) {
                            Stub.getDefaultImpl().onReceive(data);
                            return;
                        }
                    }
                    // Rethrows any exception the remote side wrote into the reply.
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool on every path, including the early return.
                    reply.recycle();
                    parcel.recycle();
                }
            }

            public void onConnectState(boolean connected) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    // A boolean travels as an int: 1 for true, 0 for false. The reader treats any
                    // non-zero value as true.
                    parcel.writeInt(connected ? 1 : 0);
                    if (!this.mRemote.transact(Stub.TRANSACTION_onConnectState, parcel, reply, 0)) {
                        if (Stub.getDefaultImpl() != null) {
                            Stub.getDefaultImpl().onConnectState(connected);
                            return;
                        }
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }
        }

        public static boolean setDefaultImpl(ISerialServiceListener impl) {
            // A second call throws, even when it passes the same object.
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl == null) {
                // A null impl leaves the default unset.
                return false;
            } else {
                Proxy.sDefaultImpl = impl;
                return true;
            }
        }

        public static ISerialServiceListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public Stub() {
            // Registered so that queryLocalInterface finds this object within the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Converts a binder into the interface. Null gives null. A binder in the same process that
         * registered this DESCRIPTOR is returned as is; any other binder is wrapped in a Proxy.
         */
        public static ISerialServiceListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            // A local interface of some other type is wrapped in a Proxy too.
            if (localInterface == null || !(localInterface instanceof ISerialServiceListener)) {
                return new Proxy(binder);
            }
            return (ISerialServiceListener) localInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answer with the interface descriptor.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_onReceive:
                    // Calls whose token is not DESCRIPTOR are rejected here, before any argument
                    // is read.
                    data.enforceInterface(DESCRIPTOR);
                    onReceive(data.readString());
                    // Marks success for the caller's readException.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onConnectState:
                    data.enforceInterface(DESCRIPTOR);
                    onConnectState(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                default:
                    // Binder returns false for codes it does not know, which makes the caller's
                    // transact return false.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /** No-op implementation, suited to setDefaultImpl() or as a base for partial overrides. */
    public static class Default implements ISerialServiceListener {
        @Override
        public void onReceive(String data) throws RemoteException {
        }

        @Override
        public void onConnectState(boolean connected) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            // No binder: this implementation is only ever used in its own process.
            return null;
        }
    }
}
