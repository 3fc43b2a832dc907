/*
 * Runs callables on a lazily created pool of ten threads, wrapping each in a CallbackRunner so its
 * callback hears of the outcome. Only the future of the last submitted task is kept, for cancel.
 */
package tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class TaskExecutor {

    private Future future;
    private ExecutorService executor;

    private ExecutorService getOrCreateExecutor() {
        synchronized (TaskExecutor.class) {
            if (executor == null) {
                int nThreads = 10;
                executor = Executors.newFixedThreadPool(nThreads);
            }
        }
        return executor;
    }

    /**
     * Interrupts the most recently submitted task if it is running; requires an earlier execute,
     * which is the only place future is set.
     */
    public void cancel() {
        future.cancel(true);
    }

    public void execute(Callable t, TaskCallback taskCallback) {
        CallbackRunner runnable = new CallbackRunner(t, taskCallback);
        future = getOrCreateExecutor().submit(runnable);
    }

}
