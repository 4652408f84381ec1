package com.google.android.gms.internal.a;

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
     * Returns the reply, which the caller must recycle. The request parcel is always recycled, and
     * the reply is also recycled when a RuntimeException is thrown.
     */
    protected final Parcel a(int option, Parcel parcel) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        try {
            this.mX.transact(option, parcel, obtain, 0);
            // Rethrows an exception that the remote side wrote into the reply.
            obtain.readException();
            return obtain;
        } catch (RuntimeException e) {
            obtain.recycle();
            throw e;
        } finally {
            parcel.recycle();
        }
    }

    protected final Parcel pZ() {
        Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken(this.atQ);
        return obtain;
    }
}
