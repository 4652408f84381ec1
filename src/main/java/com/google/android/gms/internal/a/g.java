package com.google.android.gms.internal.a;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Each call writes the interface token and sends a fixed code (getId 1, ap 2, tH 6).
 */
public final class g extends a implements e {
    g(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override
    public final String getId() throws RemoteException {
        Parcel transact = a(1, pZ());
        // The value must be read before the reply is recycled.
        String readString = transact.readString();
        transact.recycle();
        return readString;
    }

    @Override
    public final boolean ap(boolean flag) throws RemoteException {
        Parcel newParcelWithToken = pZ();
        c.a(newParcelWithToken, flag);
        Parcel transact = a(2, newParcelWithToken);
        boolean result = c.u(transact);
        transact.recycle();
        return result;
    }

    @Override
    public final boolean tH() throws RemoteException {
        Parcel transact = a(6, pZ());
        boolean result = c.u(transact);
        transact.recycle();
        return result;
    }
}
