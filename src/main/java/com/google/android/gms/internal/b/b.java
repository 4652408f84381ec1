/*
 * Base for service-side Binder stubs. The constructor attaches this object under a descriptor.
 * onTransact lets a handle system codes and check the interface token, then passes user codes to
 * dispatchTransaction for subclasses to handle.
 */
package com.google.android.gms.internal.b;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class b extends Binder implements IInterface {
    private static d atT = null;

    @Override
    public IBinder asBinder() {
        return this;
    }

    protected b(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override
    public boolean onTransact(int code, Parcel parcel, Parcel reply, int flags) throws RemoteException {
        // a returns true only when super.onTransact handled a system code, so user codes always
        // fall through to dispatchTransaction.
        if (!a(code, parcel, reply, flags)) {
            return dispatchTransaction(code, parcel, reply, flags);
        }
        return true;
    }

    /**
     * Default reports every code as unhandled, so onTransact returns false.
     */
    protected boolean dispatchTransaction(int code, Parcel parcel, Parcel reply, int flags) throws RemoteException {
        return false;
    }

    protected boolean a(int code, Parcel parcel, Parcel reply, int flags) throws RemoteException {
        // codes above 0xFFFFFF are Binder's own system transactions
        if (code > IBinder.LAST_CALL_TRANSACTION) {
            return super.onTransact(code, parcel, reply, flags);
        }
        // Throws SecurityException if the caller's token differs from the attached descriptor, so
        // no mismatched request reaches dispatch.
        parcel.enforceInterface(getInterfaceDescriptor());
        return false;
    }
}
