/*
 * A Binder callback interface through which a plugin sends a result Bundle, or an error code and
 * message, back to its caller. Stub is the receiving side: its onTransact unpacks transaction 1
 * into onResult and transaction 2 into onError. Proxy is the sending side. It packs the same
 * arguments in the same order and sends them one-way, so neither call waits for or receives a
 * reply. asInterface chooses between the local object and a Proxy.
 */
package com.htc.lib2.opensense.social;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface SocialPluginResponse extends IInterface {
    public abstract void onError(int errorCode, String errorMessage)
            throws RemoteException;

    public abstract void onResult(Bundle result) throws RemoteException;

    public static abstract class Stub extends Binder implements
            SocialPluginResponse {
        private static class Proxy implements SocialPluginResponse {
            private IBinder remote;

            Proxy(IBinder remote) {
                super();
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onError(int errorCode, String errorMessage)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.htc.lib2.opensense.social.ISocialPluginResponse");
                    data.writeInt(errorCode);
                    data.writeString(errorMessage);
                    // One-way, so this returns at once. Exceptions inside the remote onError are
                    // not reported back.
                    this.remote.transact(2, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onResult(Bundle result) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.htc.lib2.opensense.social.ISocialPluginResponse");
                    // A leading 1 or 0 marks whether a Bundle follows, which lets null cross the
                    // binder. onTransact reads this flag before the Bundle.
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.remote.transact(1, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }

        /**
         * Returns null for a null binder. Returns the local implementation when the binder is in
         * this process and answers to the descriptor. Otherwise returns a Proxy that marshals
         * calls across processes.
         */
        public static SocialPluginResponse asInterface(IBinder binder) {
            if (binder == null)
                return null;
            IInterface iin = binder
                    .queryLocalInterface("com.htc.lib2.opensense.social.ISocialPluginResponse");
            if ((iin != null) && (iin instanceof SocialPluginResponse)) {
                return (SocialPluginResponse) iin;
            }
            return new Proxy(binder);
        }

        /**
         * Each case first checks the interface token written by Proxy, then reads the arguments in
         * the order Proxy wrote them. Codes this switch does not know go to Binder's default
         * handling.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,
                int flags) throws RemoteException {
            Bundle result;
            switch (code) {
                case 1:
                    data.enforceInterface("com.htc.lib2.opensense.social.ISocialPluginResponse");
                    if (data.readInt() != 0) {
                        result = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        result = null;
                    }
                    this.onResult(result);
                    return true;
                case 2:
                    data.enforceInterface("com.htc.lib2.opensense.social.ISocialPluginResponse");
                    // errorCode is read before errorMessage, matching the write order in
                    // Proxy.onError.
                    this.onError(data.readInt(), data.readString());
                    return true;
                // interface descriptor request
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.htc.lib2.opensense.social.ISocialPluginResponse");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
