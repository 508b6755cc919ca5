/*
 * A Binder interface in the AIDL pattern that lets a client ask a media player, possibly in
 * another process, whether it is playing and which series id it holds. asInterface returns the
 * local object when the binder lives in the same process, and otherwise wraps the binder in Proxy.
 * Proxy writes the descriptor token and a transaction code into a Parcel. Stub.onTransact then
 * checks the token, calls the real method and writes the reply, so both sides must agree on the
 * codes and on the order of writes and reads.
 */
package com.gartetor.ui;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** 媒体播放控制器 */
public interface IMediaPlayerControler extends IInterface{
	abstract class Stub extends Binder implements IMediaPlayerControler{
		
		/**
		 * Proxy writes this descriptor as the interface token and onTransact checks it. It also
		 * keys the local lookup in asInterface, so it must be identical on both sides.
		 */
		private static final String DESCRIPTOR = "com.gartetor.ui.IMediaPlayerControler";
		
		/**
		 * Codes are numbered upward from FIRST_CALL_TRANSACTION, and caller and callee must use
		 * the same numbering for each method.
		 */
		static final int TRANSACTION_isPlaying = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_getSeriesId = (IBinder.FIRST_CALL_TRANSACTION + 1);

		public Stub() {
	        // Registering under the descriptor lets queryLocalInterface find this object, so
	        // same-process callers skip marshalling entirely.
	        this.attachInterface(this, DESCRIPTOR);
	    }
		
		public static IMediaPlayerControler asInterface(IBinder obj)
		{
			if (obj == null)
	        {
	            return null;
	        }
	        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
	        if ((iin != null) && (iin instanceof IMediaPlayerControler))
	        {
	            return ((IMediaPlayerControler) iin);
	        }
	        return new Proxy(obj);
	    }
		
		@Override
		public IBinder asBinder() {
			return this;
		}
		
		@Override
	    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
	            throws RemoteException
	    {
	        switch (code)
	        {
	            // INTERFACE_TRANSACTION is the framework's request for the descriptor string.
	            case INTERFACE_TRANSACTION:
	            {
	                reply.writeString(DESCRIPTOR);
	                return true;
	            }
	            case TRANSACTION_isPlaying:
	            {   
	            	data.enforceInterface(DESCRIPTOR);
	            	boolean _result = this.isPlaying();
	            	reply.writeNoException();
	                // The boolean travels as an int, 1 for true and 0 for false, and Proxy reads
	                // any non-zero value as true.
	                reply.writeInt((_result ? 1 : 0));
	                return true;
	            }
	            case TRANSACTION_getSeriesId:
	            {
	            	data.enforceInterface(DESCRIPTOR);
	                String _result = this.getSeriesId();
	                reply.writeNoException();
	                reply.writeString(_result);
	                return true;
	            }
	        }
	        // Codes not handled above fall through to Binder's default handling.
	        return super.onTransact(code, data, reply, flags);
	    }

	    private static class Proxy implements IMediaPlayerControler
	    {
	        private IBinder mRemote;

	        Proxy(IBinder remote)
	        {
	            mRemote = remote;
	        }

	        @Override
	        public IBinder asBinder()
	        {
	            return mRemote;
	        }

	        public String getInterfaceDescriptor()
	        {
	            return DESCRIPTOR;
	        }
	        
	        @Override
	        public boolean isPlaying() throws RemoteException {
	        	Parcel _data = Parcel.obtain();
	            Parcel _reply = Parcel.obtain();
	            try{
	            	  _data.writeInterfaceToken(DESCRIPTOR);
	                  mRemote.transact(Stub.TRANSACTION_isPlaying, _data, _reply, 0);
	                  // readException rethrows any exception the remote side wrote in place of
	                  // writeNoException, before the result is read.
	                  _reply.readException();
	                  return 0 != _reply.readInt();
	            }finally
	            {
	                // Both parcels come from a pool and are recycled in finally, even when
	                // transact throws.
	                _reply.recycle();
	                _data.recycle();
	            }
	        }
	        
	        @Override
	        public String getSeriesId() throws RemoteException {
	        	Parcel _data = Parcel.obtain();
	            Parcel _reply = Parcel.obtain();
	            String _result;
	            try
	            {
	                _data.writeInterfaceToken(DESCRIPTOR);
	                mRemote.transact(Stub.TRANSACTION_getSeriesId, _data, _reply, 0);
	                _reply.readException();
	                _result = _reply.readString();
	            }
	            finally
	            {
	                _reply.recycle();
	                _data.recycle();
	            }
	            return _result;
	        }
	    }
	}
	
	public boolean isPlaying() throws RemoteException;

	public String getSeriesId() throws RemoteException;

}
