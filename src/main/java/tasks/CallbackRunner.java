/*
 * Runs one callable on a worker thread and posts its lifecycle to the main thread: onStarted
 * first, then onSuccess with the result, onCancelled on interruption, or onError for other
 * exceptions. Each notification posts to a new asynchronous Handler on the main looper. A null
 * callback turns every notification into a no-op.
 */
package tasks;

import android.os.Looper;

import androidx.core.os.HandlerCompat;

import java.util.concurrent.Callable;

class CallbackRunner implements Runnable {

    private Callable callable;
    private Object result;
    private TaskCallback callback;

    public CallbackRunner(Callable task, TaskCallback resultCallback) {
        this.callable = task;
        this.callback = resultCallback;
    }

    private void notifyCancelled() {
        HandlerCompat.createAsync(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.onCancelled();
            }
        });
    }

    private void notifyError(final Exception ex) {
        HandlerCompat.createAsync(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.onError(ex);
            }
        });
    }

    private void notifySuccess(final Object result, final Callable task) {
        HandlerCompat.createAsync(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.onSuccess(result, task);
            }
        });
    }

    private void notifyStarted() {
        HandlerCompat.createAsync(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.onStarted();
            }
        });
    }

    @Override
    public void run() {
        try {
            // This is posted before the call, so on the main queue onStarted comes ahead of the
            // outcome notification.
            notifyStarted();
            result = callable.call();
            notifySuccess(result, callable);
        } catch (InterruptedException ex) {
            notifyCancelled();
        } catch (Exception ex) {
            notifyError(ex);
        }

    }

}
