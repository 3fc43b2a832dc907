/*
 * A coroutine context element that can be cancelled with an exception, with Default as the single
 * key used to look it up; JobCancellationInternalKt cancels through that key.
 */
package coroutine;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.CoroutineContext;

public interface JobKey extends CoroutineContext.Element {
    Default instance = Default.INSTANCE;

    void cancel(CancellationException exception);

    // Single shared instance, exposed through JobKey.instance.
    final class Default implements CoroutineContext.Key<JobKey> {

        static final Default INSTANCE = new Default();

        private Default() {
        }
    }
}
