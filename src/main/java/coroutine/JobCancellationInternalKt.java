package coroutine;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.CoroutineContext;

abstract class JobCancellationInternalKt {

    public static final void cancelInternal(CoroutineContext receiver, CancellationException exception) {
        JobKey job = receiver.get(JobKey.instance);
        if (job != null)
            job.cancel(exception);
    }

    public static void cancelInternalWithDefault(CoroutineContext receiver, CancellationException exception, int mask, Object marker) {
        // Bit 0 of the mask means the exception argument was left to its default (null).
        JobCancellationKt.cancel(receiver, (mask & 1) != 0 ? null : exception);
    }
}
