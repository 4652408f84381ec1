/*
 * Declares an empty interface with no methods of its own.
 */
package com.google.android.gms.internal.b;

public interface d {
}
