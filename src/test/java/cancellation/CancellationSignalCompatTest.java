/*
 * Checks CancellationSignalCompat under Robolectric. Calling cancel twice tells a set listener
 * only once and cancels the platform CancellationSignal the compat object hands out. A listener
 * set after cancel is called at once, and the signal it then hands out is already cancelled.
 */
package cancellation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.CancellationSignal;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CancellationSignalCompatTest {

    @Test
    public void cancelTellsListenerOnceAndCancelsThePlatformSignal() {
        CancellationSignalCompat compat = new CancellationSignalCompat();
        AtomicInteger told = new AtomicInteger();
        compat.setOnCancelListener(told::incrementAndGet);
        CancellationSignal signal = (CancellationSignal) compat.getCancellationSignalObject();
        // The platform signal already exists before any cancel, and it starts out not cancelled.
        assertFalse(signal.isCanceled());
        compat.cancel();
        // The second cancel must change nothing, so the count has to stay at 1.
        compat.cancel();
        assertEquals(1, told.get());
        assertTrue(signal.isCanceled());
    }

    @Test
    public void afterCancelListenerIsToldAtOnceAndSignalComesCancelled() {
        CancellationSignalCompat compat = new CancellationSignalCompat();
        compat.cancel();
        AtomicInteger told = new AtomicInteger();
        compat.setOnCancelListener(told::incrementAndGet);
        assertEquals(1, told.get());
        assertTrue(((CancellationSignal) compat.getCancellationSignalObject()).isCanceled());
    }
}
