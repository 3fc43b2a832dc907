package coroutine;

import java.util.concurrent.CancellationException;

public abstract class JobCancellationKt {

    public static final void cancel(m1.a_2 receiver, CancellationException exception) {
        JobCancellationInternalKt.cancelInternal(receiver, exception);
    }

    public static void cancelWithDefault(m1.a_2 receiver, CancellationException exception, int i, Object obj) {
        JobCancellationInternalKt.cancelInternalWithDefault(receiver, exception, i, obj);
    }
}
