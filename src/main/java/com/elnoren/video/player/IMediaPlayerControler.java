/*
 * Binder interface that exposes two queries about a player across processes: whether it is playing
 * and which series id it holds. A service implements Stub, and clients convert the IBinder they
 * receive with asInterface. In the same process, asInterface returns the local object; otherwise
 * it wraps the binder in Proxy. Proxy writes the interface token and a transaction code into a
 * Parcel. Stub.onTransact checks the token, calls the real method and writes the result back, so
 * both ends must agree on the codes and on the order of writes and reads.
 */
package com.elnoren.video.player;

public interface IMediaPlayerControler extends android.os.IInterface {
	public String getSeriesId() throws android.os.RemoteException;

	public boolean isPlaying() throws android.os.RemoteException;

	/**
	 * Local-side IPC implementation stub class.
	 */
	public static abstract class Stub extends android.os.Binder implements
			com.elnoren.video.player.IMediaPlayerControler {
		/**
		 * Proxy writes this token and enforceInterface checks it, so both ends must use the same
		 * string.
		 */
		private static final java.lang.String DESCRIPTOR = "com.elnoren.video.player.IMediaPlayerControler";

		/** Construct the stub at attach it to the interface. */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an
		 * com.elnoren.video.player.IMediaPlayerControler interface,
		 * generating a proxy if needed.
		 */
		public static com.elnoren.video.player.IMediaPlayerControler asInterface(
				android.os.IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			android.os.IInterface iin = (android.os.IInterface) obj
					.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof com.elnoren.video.player.IMediaPlayerControler))) {
				return ((com.elnoren.video.player.IMediaPlayerControler) iin);
			}
			return new com.elnoren.video.player.IMediaPlayerControler.Stub.Proxy(obj);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data,
				android.os.Parcel reply, int flags)
				throws android.os.RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_isPlaying: {
				data.enforceInterface(DESCRIPTOR);
				boolean _result = this.isPlaying();
				reply.writeNoException();
				// Booleans travel as ints, 1 for true and 0 for false; Proxy reads any non-zero
				// value as true.
				reply.writeInt(((_result) ? (1) : (0)));
				return true;
			}
			case TRANSACTION_getSeriesId: {
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _result = this.getSeriesId();
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			}
			// Unknown codes fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements
				com.elnoren.video.player.IMediaPlayerControler {
			private android.os.IBinder mRemote;

			Proxy(android.os.IBinder remote) {
				mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder() {
				return mRemote;
			}

			public java.lang.String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public boolean isPlaying() throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_isPlaying, _data, _reply,
							0);
					// readException rethrows any exception that the remote side reported, before
					// the result is read.
					_reply.readException();
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public java.lang.String getSeriesId()
					throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				java.lang.String _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getSeriesId, _data,
							_reply, 0);
					_reply.readException();
					_result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}

		/**
		 * Codes count up from FIRST_CALL_TRANSACTION and must be identical in Stub and Proxy.
		 */
		static final int TRANSACTION_isPlaying = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_getSeriesId = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
	}
}
