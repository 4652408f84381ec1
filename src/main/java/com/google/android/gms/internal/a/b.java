/*
 * Binder stub whose asBinder and onTransact both throw NoSuchMethodError, so any call that reaches
 * this class fails.
 */
package com.google.android.gms.internal.a;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public class b extends Binder implements IInterface {
    private static d atR = null;

    @Override
    public IBinder asBinder() {
        throw new NoSuchMethodError();
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        throw new NoSuchMethodError();
    }
}
