/*
 * Base for client-side Binder proxies. A subclass starts a request with pZ, which obtains a Parcel
 * and writes this proxy's interface token first. It then passes the request to a, which sends it
 * synchronously and returns the reply.
 */
package com.google.android.gms.internal.a;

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
     * The request is recycled on every path. On success the caller owns the reply and must recycle
     * it. A RuntimeException recycles the reply here before rethrowing.
     */
    protected final Parcel a(int code, Parcel parcel) throws RemoteException {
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

    protected final Parcel pZ() {
        Parcel request = Parcel.obtain();
        request.writeInterfaceToken(this.descriptor);
        return request;
    }
}
