/*
 * Declares an empty interface with no methods of its own.
 */
package com.google.android.gms.internal.a;

public interface d {
}
