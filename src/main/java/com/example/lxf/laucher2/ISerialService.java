/*
 * Exposes a serial-command service across processes through Android Binder. A client gets an
 * ISerialService from Stub.asInterface: if the service is in the same process, calls go straight
 * to the Stub, and otherwise a Proxy writes each call into a Parcel. A Proxy call writes the
 * interface token, then the arguments, then calls transact with the method's code. On the service
 * side, Stub.onTransact checks the token, reads the arguments back in the same order, calls the
 * implementation and writes the reply. When a remote does not handle a code, each Proxy method
 * falls back to the one process-wide default implementation, which can be set once through
 * Stub.setDefaultImpl.
 */
package com.example.lxf.laucher2;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Calls through a Proxy are synchronous and block until the service replies. Any method may throw
 * RemoteException when the binder call itself fails.
 */
public interface ISerialService extends IInterface {
    /**
     * Each String argument travels through writeString/readString, so a null command reaches the
     * service as null.
     */
    void addCommend(String command) throws RemoteException;

    void addDelayCommend(String command) throws RemoteException;

    void addResponseCommend(String command, String response) throws RemoteException;

    void clearCommend() throws RemoteException;

    void registerListener(ISerialServiceListener listener) throws RemoteException;

    void setConnectMaxNum(int num) throws RemoteException;

    void setDelayTimes(int times) throws RemoteException;

    void setMinDelay(int delay) throws RemoteException;

    void setSendMaxNum(int num) throws RemoteException;

    void unRegisterListener(ISerialServiceListener listener) throws RemoteException;

    void writeAndFlush(String content) throws RemoteException;

    /**
     * The only method that returns a value; the boolean crosses the process boundary as an int.
     */
    boolean writeBytes(byte[] bytes) throws RemoteException;

    void writeFile(String file) throws RemoteException;

    /**
     * The service subclasses this and implements the interface methods. onTransact then turns each
     * incoming transaction into a call on those methods.
     */
    abstract class Stub extends Binder implements ISerialService {
        /**
         * Every Proxy call writes this as the interface token, and every onTransact case checks
         * it. Client and service must therefore be built with the same string, or the check
         * rejects the call.
         */
        private static final String DESCRIPTOR = "com.example.lxf.laucher2.ISerialService";
        /**
         * Each code is passed to transact() in Proxy and matched by a case in onTransact().
         */
        static final int TRANSACTION_addCommend = 4;
        /**
         * The codes 1 to 13 are each used once. Only the code decides which case onTransact runs,
         * so a client and service built with different numbers would call the wrong method.
         */
        static final int TRANSACTION_addDelayCommend = 13;
        static final int TRANSACTION_addResponseCommend = 12;
        static final int TRANSACTION_clearCommend = 7;
        static final int TRANSACTION_registerListener = 1;
        static final int TRANSACTION_setConnectMaxNum = 8;
        static final int TRANSACTION_setDelayTimes = 11;
        static final int TRANSACTION_setMinDelay = 10;
        static final int TRANSACTION_setSendMaxNum = 9;
        static final int TRANSACTION_unRegisterListener = 2;
        static final int TRANSACTION_writeAndFlush = 3;
        static final int TRANSACTION_writeBytes = 6;
        static final int TRANSACTION_writeFile = 5;

        private static class Proxy implements ISerialService {
            /**
             * Static, so it is shared by every Proxy instance. It is read only when transact
             * returns false, and it can be assigned only through Stub.setDefaultImpl.
             */
            public static ISerialService sDefaultImpl;
            /**
             * The remote service's binder, which every call in this Proxy transacts on.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * Returns the wrapped remote binder, not the Proxy. Passing this object through
             * another binder call therefore sends the service's own binder.
             */
            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * A null listener is written as a null binder, so on the service side registerListener
             * receives null.
             */
            public void registerListener(ISerialServiceListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // transact returns false when the remote's onTransact did not handle the code.
                    // Only then is the default implementation used, and only if one has been set.
                    // If none is set, the code goes on to read the reply as usual.
                    if (!this.mRemote.transact(Stub.TRANSACTION_registerListener, data, reply, 0)) {
                        if (Stub.getDefaultImpl() != null) {
                            Stub.getDefaultImpl().registerListener(listener);
                            return;
                        }
                    }
                    // Rethrows in the caller any exception the service side reported in the reply,
                    // so a service failure surfaces here rather than being lost.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends the same binder form as registerListener, so the service receives the listener
             * the same way for both calls.
             */
            public void unRegisterListener(ISerialServiceListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (!this.mRemote.transact(Stub.TRANSACTION_unRegisterListener, data, reply, 0)) {
                        if (Stub.getDefaultImpl() != null) {
                            Stub.getDefaultImpl().unRegisterListener(listener);
                            return;
                        }
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * One String argument, written after the token. onTransact reads it back with
             * readString.
             */
            public void writeAndFlush(String content) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(content);
                    if (!this.mRemote.transact(Stub.TRANSACTION_writeAndFlush, data, reply, 0)) {
                        if (Stub.getDefaultImpl() != null) {
                            Stub.getDefaultImpl().writeAndFlush(content);
                            return;
                        }
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same marshalling as writeAndFlush, under a different transaction code.
             */
            public void addCommend(String command) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(command);
                    if (!this.mRemote.transact(Stub.TRANSACTION_addCommend, data, reply, 0)) {
                        if (Stub.getDefaultImpl() != null) {
                            Stub.getDefaultImpl().addCommend(command);
                            return;
                        }
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The path is sent only as a String. The file itself is not placed in the Parcel.
             */
            public void writeFile(String file) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(file);
                    if (!this.mRemote.transact(Stub.TRANSACTION_writeFile, data, reply, 0)) {
                        if (Stub.getDefaultImpl() != null) {
                            Stub.getDefaultImpl().writeFile(file);
                            return;
                        }
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * writeByteArray writes the length and then the bytes, and a null array travels as
             * null. When the fallback runs, its boolean is returned directly and no reply is read.
             */
            public boolean writeBytes(byte[] bytes) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeByteArray(bytes);
                    if (!this.mRemote.transact(Stub.TRANSACTION_writeBytes, data, reply, 0)) {
                        if (Stub.getDefaultImpl() != null) {
                            return Stub.getDefaultImpl().writeBytes(bytes);
                        }
                    }
                    reply.readException();
                    // The service writes 1 for true and 0 for false, so for example a reply int of
                    // 1 gives true. Any nonzero value would also count as true.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Carries no arguments, only the interface token.
             */
            public void clearCommend() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(Stub.TRANSACTION_clearCommend, data, reply, 0)) {
                        if (Stub.getDefaultImpl() != null) {
                            Stub.getDefaultImpl().clearCommend();
                            return;
                        }
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The int is passed through unchanged. Neither side checks its range here, so zero or
             * negative values reach the implementation as they are.
             */
            public void setConnectMaxNum(int num) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(num);
                    if (!this.mRemote.transact(Stub.TRANSACTION_setConnectMaxNum, data, reply, 0)) {
                        if (Stub.getDefaultImpl() != null) {
                            Stub.getDefaultImpl().setConnectMaxNum(num);
                            return;
                        }
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void setSendMaxNum(int num) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(num);
                    if (!this.mRemote.transact(Stub.TRANSACTION_setSendMaxNum, data, reply, 0)) {
                        if (Stub.getDefaultImpl() != null) {
                            Stub.getDefaultImpl().setSendMaxNum(num);
                            return;
                        }
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void setMinDelay(int delay) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(delay);
                    if (!this.mRemote.transact(Stub.TRANSACTION_setMinDelay, data, reply, 0)) {
                        if (Stub.getDefaultImpl() != null) {
                            Stub.getDefaultImpl().setMinDelay(delay);
                            return;
                        }
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void setDelayTimes(int times) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(times);
                    if (!this.mRemote.transact(Stub.TRANSACTION_setDelayTimes, data, reply, 0)) {
                        if (Stub.getDefaultImpl() != null) {
                            Stub.getDefaultImpl().setDelayTimes(times);
                            return;
                        }
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The two strings are written as command, then response. onTransact must read them in
             * that same order.
             */
            public void addResponseCommend(String command, String response) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(command);
                    data.writeString(response);
                    if (!this.mRemote.transact(Stub.TRANSACTION_addResponseCommend, data, reply, 0)) {
                        if (Stub.getDefaultImpl() != null) {
                            Stub.getDefaultImpl().addResponseCommend(command, response);
                            return;
                        }
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void addDelayCommend(String command) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(command);
                    if (!this.mRemote.transact(Stub.TRANSACTION_addDelayCommend, data, reply, 0)) {
                        if (Stub.getDefaultImpl() != null) {
                            Stub.getDefaultImpl().addDelayCommend(command);
                            return;
                        }
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Allowed only once per process. Once an implementation is stored, any further call
         * throws, even one that passes null. Before that, passing null just returns false and
         * stores nothing.
         */
        public static boolean setDefaultImpl(ISerialService impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = impl;
                return true;
            }
        }

        public static ISerialService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Registers this object under DESCRIPTOR, so that queryLocalInterface in the same process
         * returns it and asInterface can skip the Proxy.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder from the same process gives the Stub itself, whose
         * calls run directly with no Parcels. Any other binder gets a fresh Proxy on each call.
         */
        public static ISerialService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (localInterface == null || !(localInterface instanceof ISerialService)) {
                return new Proxy(binder);
            }
            return (ISerialService) localInterface;
        }

        /**
         * A Stub is its own binder, so the object that implements the methods is also what gets
         * sent to clients.
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * Runs for every incoming transaction. Each case first calls enforceInterface, which
         * rejects a Parcel whose token does not match DESCRIPTOR. It then reads the arguments in
         * the order the Proxy wrote them and writes the no-exception marker before any return
         * value.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answer with the interface descriptor.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Set only by the writeBytes case.
            boolean result;
            switch (code) {
                case TRANSACTION_registerListener:
                    data.enforceInterface(DESCRIPTOR);
                    // The listener arrives as a binder and is turned back into a listener through
                    // the listener interface's asInterface before registerListener sees it.
                    registerListener(com.example.lxf.laucher2.ISerialServiceListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unRegisterListener:
                    data.enforceInterface(DESCRIPTOR);
                    unRegisterListener(com.example.lxf.laucher2.ISerialServiceListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_writeAndFlush:
                    data.enforceInterface(DESCRIPTOR);
                    writeAndFlush(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_addCommend:
                    data.enforceInterface(DESCRIPTOR);
                    addCommend(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_writeFile:
                    data.enforceInterface(DESCRIPTOR);
                    writeFile(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_writeBytes:
                    data.enforceInterface(DESCRIPTOR);
                    // createByteArray reads the length-prefixed array that writeByteArray
                    // produced, including a null array.
                    result = writeBytes(data.createByteArray());
                    reply.writeNoException();
                    // Written after the no-exception marker, because the Proxy calls readException
                    // before readInt.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                case TRANSACTION_clearCommend:
                    data.enforceInterface(DESCRIPTOR);
                    clearCommend();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setConnectMaxNum:
                    data.enforceInterface(DESCRIPTOR);
                    setConnectMaxNum(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setSendMaxNum:
                    data.enforceInterface(DESCRIPTOR);
                    setSendMaxNum(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setMinDelay:
                    data.enforceInterface(DESCRIPTOR);
                    setMinDelay(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setDelayTimes:
                    data.enforceInterface(DESCRIPTOR);
                    setDelayTimes(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_addResponseCommend:
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the first readString supplies
                    // command and the second supplies response, matching the Proxy's write order.
                    addResponseCommend(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_addDelayCommend:
                    data.enforceInterface(DESCRIPTOR);
                    addDelayCommend(data.readString());
                    reply.writeNoException();
                    return true;
                // Unknown codes go to Binder.onTransact, which handles the framework's own codes
                // and returns false for the rest. That false makes the client's transact return
                // false and triggers its default-implementation fallback.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /**
     * A do-nothing implementation. Every void method has an empty body and writeBytes returns
     * false, so it can serve as the argument to Stub.setDefaultImpl.
     */
    public static class Default implements ISerialService {
        @Override
        public void addCommend(String command) throws RemoteException {
        }

        @Override
        public void addDelayCommend(String command) throws RemoteException {
        }

        @Override
        public void addResponseCommend(String command, String response) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            // Not backed by any binder, so this object cannot be sent through a binder call.
            return null;
        }

        @Override
        public void clearCommend() throws RemoteException {
        }

        @Override
        public void registerListener(ISerialServiceListener listener) throws RemoteException {
        }

        @Override
        public void setConnectMaxNum(int num) throws RemoteException {
        }

        @Override
        public void setDelayTimes(int times) throws RemoteException {
        }

        @Override
        public void setMinDelay(int delay) throws RemoteException {
        }

        @Override
        public void setSendMaxNum(int num) throws RemoteException {
        }

        @Override
        public void unRegisterListener(ISerialServiceListener listener) throws RemoteException {
        }

        @Override
        public void writeAndFlush(String content) throws RemoteException {
        }

        @Override
        public boolean writeBytes(byte[] bytes) throws RemoteException {
            // Reports every write as not done, since nothing is written.
            return false;
        }

        @Override
        public void writeFile(String file) throws RemoteException {
        }
    }
}
