/*
 * Checks that the JobCancellationKt helpers reach the Job element of a coroutine context. A
 * hand-written Job registered under JobKey.instance records every exception passed to its cancel.
 * The test calls cancel, and then cancelWithDefault with flags 0 and 1, and checks the recorded
 * order and values. Cancelling a context that has no Job must finish without an exception.
 */
package coroutine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JobCancellationTest {

    // A Job as a coroutine library hands it in: an element of the context under JobKey.instance.
    static class Job implements JobKey {
        /**
         * Each cancel appends its argument, null included, so both the count and the order can be
         * checked.
         */
        final List<CancellationException> cancels = new ArrayList<>();

        public void cancel(CancellationException exception) {
            cancels.add(exception);
        }

        /**
         * Returns the shared key, so a lookup of JobKey.instance in the context finds this
         * element.
         */
        public CoroutineContext.Key<?> getKey() {
            return JobKey.instance;
        }

        /**
         * This and the other CoroutineContext members delegate to Kotlin's default Element
         * implementations, which treat this element as a context holding one element.
         */
        public <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key) {
            return CoroutineContext.Element.DefaultImpls.get(this, key);
        }

        public <R> R fold(R initial, Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
            return CoroutineContext.Element.DefaultImpls.fold(this, initial, operation);
        }

        public CoroutineContext minusKey(CoroutineContext.Key<?> key) {
            return CoroutineContext.Element.DefaultImpls.minusKey(this, key);
        }

        public CoroutineContext plus(CoroutineContext context) {
            return CoroutineContext.Element.DefaultImpls.plus(this, context);
        }
    }

    @Test
    public void cancelReachesTheJobOfTheContext() {
        Job job = new Job();
        CancellationException exception = new CancellationException("stop");
        JobCancellationKt.cancel(job, exception);
        // Flag 0 passes the given exception on, while flag 1, on the next line, makes the call
        // pass null, as the third assertion shows.
        JobCancellationKt.cancelWithDefault(job, exception, 0, null);
        JobCancellationKt.cancelWithDefault(job, exception, 1, null);
        assertEquals(3, job.cancels.size());
        assertEquals(exception, job.cancels.get(0));
        assertEquals(exception, job.cancels.get(1));
        assertNull(job.cancels.get(2));
        // No assertion follows, so only a thrown exception would fail the test here.
        JobCancellationKt.cancel(EmptyCoroutineContext.INSTANCE, exception);
    }
}
