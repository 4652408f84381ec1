/*
 * Base for client-side Binder proxies. pZ starts a request Parcel with the interface token. a
 * sends the request and returns the reply, while b sends it and discards the reply.
 */
package com.google.android.gms.internal.b;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class a implements IInterface {
    private final IBinder remote;
    private final String descriptor;

    protected a(IBinder binder, String descriptor) {
        this.remote = binder;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return this.remote;
    }

    /**
     * Not final, unlike its twin in the other package, so subclasses may override it. The request
     * is always recycled. The caller owns a returned reply and must recycle it.
     */
    protected Parcel a(int code, Parcel parcel) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.remote.transact(code, parcel, reply, 0);
            reply.readException();
            return reply;
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            parcel.recycle();
        }
    }

    /**
     * For calls with no result. Both Parcels are recycled in finally, and readException still
     * turns an error written by the remote side into an exception here.
     */
    protected void b(int code, Parcel parcel) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.remote.transact(code, parcel, reply, 0);
            reply.readException();
        } finally {
            parcel.recycle();
            reply.recycle();
        }
    }

    protected Parcel pZ() {
        Parcel request = Parcel.obtain();
        request.writeInterfaceToken(this.descriptor);
        return request;
    }
}
