/*
 * Converts an IBinder into an e. Null stays null; a local e attached under the service descriptor
 * is returned directly; anything else is wrapped in a g proxy.
 */
package com.google.android.gms.internal.a;

import android.os.IBinder;
import android.os.IInterface;

public abstract class f extends b implements e {
    public static e R(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        return local instanceof e ? (e) local : new g(binder);
    }
}
