package fonts;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import androidx.core.util.Consumer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Runs FontLoader's work off the caller's thread.
 */
class RequestExecutor {

    /**
     * One worker thread with that name and (Android) thread priority, ended after keepAliveMillis idle.
     */
    static ExecutorService createDefaultExecutor(final String threadName, final int priority, int keepAliveMillis) {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, keepAliveMillis, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(), runnable -> new Thread(() -> {
                    Process.setThreadPriority(priority);
                    runnable.run();
                }, threadName));
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    /**
     * Runs the callable on the executor and hands its result (null when it throws) to the consumer
     * on the caller's looper, or the main one when the caller has none.
     */
    static <T> void execute(Executor executor, final Callable<T> callable, final Consumer<T> consumer) {
        Looper looper = Looper.myLooper();
        final Handler handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        executor.execute(() -> {
            T result;
            try {
                result = callable.call();
            } catch (Exception e) {
                result = null;
            }
            final T reply = result;
            handler.post(() -> consumer.accept(reply));
        });
    }

    /**
     * Waits at most timeoutMillis for the result; a timeout is thrown as InterruptedException.
     */
    static <T> T submitAndWait(ExecutorService executor, Callable<T> callable, int timeoutMillis) throws InterruptedException {
        Future<T> future = executor.submit(callable);
        try {
            return future.get(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (ExecutionException e) {
            throw new RuntimeException(e.getCause());
        } catch (TimeoutException e) {
            throw new InterruptedException("timeout");
        }
    }
}
