/*
 * Deprecated generic interface: fD returns a T, and d returns a T given an InputStream.
 */
package com.google.android.gms.internal.ads;

import java.io.InputStream;

@Deprecated
public interface ll<T> {
    T fD();

    T d(InputStream inputStream);
}
