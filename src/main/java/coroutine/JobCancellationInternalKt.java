package coroutine;

import java.util.concurrent.CancellationException;

abstract class JobCancellationInternalKt {

    public static final void cancelInternal(m1.a_2 receiver, CancellationException exception) {
        receiver.a(JobKey.instance);
    }

    public static void cancelInternalWithDefault(m1.a_2 receiver, CancellationException exception, int i, Object obj) {
        // Bit 0 of the mask means the exception argument was left to its default (null).
        coroutine.JobCancellationKt.cancel(receiver, (i & 1) != 0 ? null : exception);
    }
}
