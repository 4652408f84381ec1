/*
 * Encodes a boolean in a Parcel as one int and reads it back, treating any nonzero int as true.
 */
package com.google.android.gms.internal.a;

import android.os.Parcel;

/**
 * Writes and reads the booleans of the ad-ID calls as one int each, 1 for true and 0 for false.
 */
public class c {
    public static void a(Parcel parcel, boolean flag) {
        parcel.writeInt(flag ? 1 : 0);
    }

    public static boolean u(Parcel parcel) {
        return parcel.readInt() != 0;
    }
}
