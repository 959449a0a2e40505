/*
 * A Binder interface with one synchronous query, whether color is enabled, answered across
 * processes. Proxy sends transaction 1 and blocks for the reply. Stub's onTransact calls the local
 * isColorEnabled, then writes a no-exception header followed by the answer as an int.
 */
package com.htc.themepicker.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface RemoteThemeColorService extends IInterface {
	
	public boolean isColorEnabled() throws RemoteException;
	
	public static abstract class Stub extends Binder implements RemoteThemeColorService {
		/**
		 * Reuses the local object when queryLocalInterface finds one, and otherwise wraps the
		 * binder in a Proxy. A null binder gives null.
		 */
		public static com.htc.themepicker.service.RemoteThemeColorService asInterface(IBinder binder) {
			if (binder == null) return null; 
			IInterface iin = binder.queryLocalInterface("com.htc.themepicker.service.IRemoteThemeColorService");
			return ((iin == null) || !(iin instanceof RemoteThemeColorService))?new Proxy(binder):(RemoteThemeColorService) iin;
		}
		
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			boolean handled = true;
			switch(code) {
				case 1: {
					data.enforceInterface("com.htc.themepicker.service.IRemoteThemeColorService");
					boolean isEnabled = this.isColorEnabled();
					// The no-exception header must come before the result, because Proxy calls
					// readException before readInt.
					reply.writeNoException();
					reply.writeInt(isEnabled ? 1 : 0);
					break;
				}
				// interface descriptor request
				case INTERFACE_TRANSACTION:
					reply.writeString("com.htc.themepicker.service.IRemoteThemeColorService");
					break;
				default:
					handled = super.onTransact(code, data, reply, flags);
					break;
			}
			return handled;
		}
		
		private static class Proxy implements RemoteThemeColorService {
			private IBinder remote;
			
			Proxy(IBinder remote) {
				super();
				this.remote = remote;
			}
			
			@Override
			public IBinder asBinder() {
				return this.remote;
			}
			
			/**
			 * Flag 0 makes the call wait for the reply. readException rethrows any exception the
			 * remote side wrote, and any nonzero int means true. Both parcels are recycled even
			 * when the call fails.
			 */
			@Override
			public boolean isColorEnabled() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.htc.themepicker.service.IRemoteThemeColorService");
					this.remote.transact(1, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

		}
	}

}
