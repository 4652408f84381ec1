/*
 * Interface for a remote service with three calls: one returns a String and two return booleans.
 */
package com.google.android.gms.internal.a;

import android.os.IInterface;
import android.os.RemoteException;

public interface e extends IInterface {
    String getId() throws RemoteException;

    boolean tH() throws RemoteException;

    boolean ap(boolean flag) throws RemoteException;
}
