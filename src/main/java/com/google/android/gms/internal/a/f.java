package com.google.android.gms.internal.a;

import android.os.IBinder;
import android.os.IInterface;

public abstract class f extends b implements e {
    /**
     * Returns null for a null binder. Prefers an object in the same process, otherwise wraps the
     * binder in g.
     */
    public static e R(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        return queryLocalInterface instanceof e ? (e) queryLocalInterface : new g(iBinder);
    }
}
