/*
 * Checks the advertising-ID binder code under Robolectric. A test Binder plays the remote service:
 * it answers each transaction by its code and records the codes, so the test can see which call
 * sends which code and token and how the replies are read back. A second test covers token
 * checking on the receiving side.
 */
package com.pelrovik.carpoolgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import com.google.android.gms.internal.a.c;
import com.google.android.gms.internal.a.e;
import com.google.android.gms.internal.a.f;
import com.google.android.gms.internal.a.g;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ad-ID binder code, against a test Binder that plays the advertising-ID service. */
@RunWith(RobolectricTestRunner.class)
public class AdIdBinderTest {
    /**
     * The interface token that both sides write and enforce; a transaction carrying any other
     * token is refused.
     */
    private static final String TOKEN = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    @Test
    public void fRWrapsABinderAndGSendsEachCallWithItsCodeAndToken() throws Exception {
        // The test expects a null binder to give null, and a binder holding a local interface
        // under the token to give that same object back rather than a proxy.
        assertNull(f.R(null));

        e local = new e() {
            @Override public String getId() { return "local"; }
            @Override public boolean tH() { return false; }
            @Override public boolean ap(boolean flag) { return flag; }
            @Override public IBinder asBinder() { return null; }
        };
        Binder same = new Binder();
        same.attachInterface(local, TOKEN);
        assertSame(local, f.R(same));

        List<Integer> codes = new ArrayList<>();
        // In-process Binder.transact calls onTransact directly, so this fake answers
        // synchronously. Code 1 gets a string, code 2 echoes the boolean it was sent through c,
        // and any other code gets true.
        Binder service = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface(TOKEN);
                codes.add(code);
                reply.writeNoException();
                if (code == 1) {
                    reply.writeString("ad-id-1");
                } else {
                    c.a(reply, code == 2 ? c.u(data) : true);
                }
                return true;
            }
        };
        e proxy = f.R(service);
        assertTrue(proxy instanceof g);
        assertSame(service, proxy.asBinder());
        assertEquals("ad-id-1", proxy.getId());
        assertFalse(proxy.ap(false));
        assertTrue(proxy.tH());
        // The three calls must arrive as codes 1, 2 and 6, in the order they were made.
        assertEquals(List.of(1, 2, 6), codes);
    }

    @Test
    public void theServiceStubChecksTheTokenAndTheOtherRefusesEveryCall() throws Exception {
        List<Integer> dispatched = new ArrayList<>();
        com.google.android.gms.internal.b.b stub = new com.google.android.gms.internal.b.b(TOKEN) {
            @Override
            protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
                dispatched.add(code);
                return true;
            }
        };
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(TOKEN);
        // With the right token, the transaction reaches dispatchTransaction with its code.
        assertTrue(stub.transact(3, data, Parcel.obtain(), 0));
        assertEquals(List.of(3), dispatched);
        Parcel wrong = Parcel.obtain();
        wrong.writeInterfaceToken("another.Service");
        Parcel reply = Parcel.obtain();
        // A wrong token never reaches dispatchTransaction; the refusal comes back as a
        // SecurityException written into the reply, which is read after rewinding it.
        stub.transact(4, wrong, reply, 0);
        reply.setDataPosition(0);
        try {
            reply.readException();
            fail();
        } catch (SecurityException expected) {
            assertEquals(List.of(3), dispatched);
        }
        try {
            new com.google.android.gms.internal.a.b().onTransact(1, Parcel.obtain(), Parcel.obtain(), 0);
            fail();
        } catch (NoSuchMethodError expected) {
            // every entry point of this stub refuses
        }
    }
}
