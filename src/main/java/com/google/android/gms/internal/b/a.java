package com.google.android.gms.internal.b;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class a implements IInterface {
    private final IBinder mX;
    private final String atQ;

    protected a(IBinder binder, String descriptor) {
        this.mX = binder;
        this.atQ = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return this.mX;
    }

    /**
     * The caller must recycle the returned reply. The request parcel is recycled on every path.
     */
    protected Parcel a(int option, Parcel parcel) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        try {
            this.mX.transact(option, parcel, obtain, 0);
            obtain.readException();
            return obtain;
        } catch (RuntimeException e) {
            obtain.recycle();
            throw e;
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Used when no reply value is needed: both parcels are recycled on every path, and remote
     * exceptions still propagate.
     */
    protected void b(int option, Parcel parcel) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        try {
            this.mX.transact(option, parcel, obtain, 0);
            obtain.readException();
        } finally {
            parcel.recycle();
            obtain.recycle();
        }
    }

    /**
     * Request parcel pre-filled with the interface token; a and b recycle it after sending.
     */
    protected Parcel pZ() {
        Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken(this.atQ);
        return obtain;
    }
}
