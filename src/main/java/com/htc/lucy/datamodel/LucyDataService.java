/*
 * Binder IPC contract with two calls: isReady as transaction 1 and insertItems as transaction 2. A
 * client passes a binder to Stub.asInterface and gets either a local implementation or a Proxy.
 * The Proxy writes the descriptor token and the arguments into a Parcel, makes a blocking
 * transact, then reads an exception header and an int result. On the serving side, a Stub subclass
 * implements both methods, and onTransact checks the token, calls the matching method and writes
 * the reply in the same order. The descriptor string must be identical on both sides, otherwise
 * enforceInterface rejects the call.
 */
package com.htc.lucy.datamodel;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface LucyDataService extends IInterface {
    /**
     * Subclasses supply isReady and insertItems; this class only routes incoming transactions to
     * them.
     */
    public static abstract class Stub extends Binder implements LucyDataService {
        private static class Proxy implements LucyDataService {
            private IBinder mRemote;

            Proxy(IBinder binder) {
                this.mRemote = binder;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public int insertItems(List<String> sensitive_item_paths) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.htc.lucy.datamodel.ILucyDataService");
                    _data.writeStringList(sensitive_item_paths);
                    this.mRemote.transact(2, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isReady() throws RemoteException {
                boolean ready = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.htc.lucy.datamodel.ILucyDataService");
                    this.mRemote.transact(1, _data, _reply, 0);
                    _reply.readException();
                    // Any nonzero value counts as ready, matching the 1 or 0 that onTransact
                    // writes.
                    if (_reply.readInt() != 0) {
                        ready = true;
                    }
                    return ready;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public static LucyDataService asInterface(IBinder obj) {
            // A null binder gives a null service rather than a Proxy.
            if (obj == null) {
                return null;
            }
            IInterface localInterface = obj.queryLocalInterface("com.htc.lucy.datamodel.ILucyDataService");
            // A local object is used only when one was attached under this descriptor; otherwise
            // every call goes through Proxy and transact.
            if (localInterface == null || !(localInterface instanceof LucyDataService)) {
                return new Proxy(obj);
            }
            return (LucyDataService) localInterface;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean handled = true;
            int _result;
            switch (code) {
                case 1:
                    data.enforceInterface("com.htc.lucy.datamodel.ILucyDataService");
                    _result = isReady() ? 1 : 0;
                    reply.writeNoException();
                    reply.writeInt(_result);
                    break;
                case 2:
                    data.enforceInterface("com.htc.lucy.datamodel.ILucyDataService");
                    // The list read here must mirror the writeStringList call in Proxy, since
                    // parcel reads follow the order of the writes.
                    _result = insertItems(data.createStringArrayList());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    break;
                // report the interface descriptor
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.htc.lucy.datamodel.ILucyDataService");
                    break;
                // Codes other than these go to Binder's default handling, whose result is returned
                // as handled.
                default:
                    handled = super.onTransact(code, data, reply, flags);
                    break;
            }
            return handled;
        }
    }

    int insertItems(List<String> list) throws RemoteException;

    boolean isReady() throws RemoteException;
}
