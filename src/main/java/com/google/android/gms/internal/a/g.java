/*
 * Proxy implementing e over a remote binder. Each method starts a request with pZ and sends it
 * with transaction code 1, 2 or 6. It then reads one value from the reply and recycles the reply.
 */
package com.google.android.gms.internal.a;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class g extends a implements e {
    g(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override
    public final String getId() throws RemoteException {
        Parcel reply = a(1, pZ());
        String id = reply.readString();
        // a hands the reply to the caller, so it is recycled here once the string has been read.
        reply.recycle();
        return id;
    }

    @Override
    public final boolean ap(boolean flag) throws RemoteException {
        Parcel request = pZ();
        c.a(request, flag);
        Parcel reply = a(2, request);
        boolean result = c.u(reply);
        reply.recycle();
        return result;
    }

    @Override
    public final boolean tH() throws RemoteException {
        Parcel reply = a(6, pZ());
        boolean result = c.u(reply);
        reply.recycle();
        return result;
    }
}
