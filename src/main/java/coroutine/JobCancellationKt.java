/*
 * Public entry points for cancelling the job in a coroutine context. Both forward unchanged to
 * JobCancellationInternalKt, which looks up the JobKey element and cancels it when present.
 */
package coroutine;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.CoroutineContext;

public abstract class JobCancellationKt {

    public static final void cancel(CoroutineContext receiver, CancellationException exception) {
        JobCancellationInternalKt.cancelInternal(receiver, exception);
    }

    public static void cancelWithDefault(CoroutineContext receiver, CancellationException exception, int mask, Object marker) {
        JobCancellationInternalKt.cancelInternalWithDefault(receiver, exception, mask, marker);
    }
}
