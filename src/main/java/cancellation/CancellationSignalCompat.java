/*
 * Tracks a cancel flag and forwards cancellation to an optional listener and to a lazily created
 * platform CancellationSignal. cancel marks the object canceled under its own lock, calls the
 * listener and the signal outside that lock, then clears cancelInProgress and wakes any waiters.
 * setOnCancelListener waits for that window to close. Both it and getCancellationSignalObject
 * replay an earlier cancel onto whatever they attach.
 */
package cancellation;

import android.os.CancellationSignal;

/**
 * Helper for accessing features in {@link android.os.CancellationSignal}.
 */
public final class CancellationSignalCompat {

    private boolean cancelInProgress;
    private Object cancellationSignal; //CancellationSignal
    private OnCancelListener cancelListener;
    private boolean canceled;

    /**
     * Must be called while holding this object's monitor, since wait releases it; the loop makes
     * every wakeup recheck the flag.
     */
    private void waitForCancelComplete() {
        while (this.cancelInProgress) {
            try {
                wait();
            } catch (InterruptedException e) {
            }
        }
    }

    public void cancel() {
        OnCancelListener listener;
        Object signal;
        synchronized (this) {
            if (this.canceled) {
                return;
            }
            this.canceled = true;
            this.cancelInProgress = true;
            listener = this.cancelListener;
            signal = this.cancellationSignal;
        }
        // The listener and signal are invoked on the copies taken under the lock. The finally
        // block clears the in-progress flag even if either throws, so threads blocked in
        // setOnCancelListener are released.
        try {
            if (listener != null) {
                listener.onCancel();
            }
            if (signal != null) {
                ((CancellationSignal) signal).cancel();
            }
        } finally {
            synchronized (this) {
                this.cancelInProgress = false;
                notifyAll();
            }
        }
    }

    public Object getCancellationSignalObject() {
        synchronized (this) {
            if (this.cancellationSignal == null) {
                this.cancellationSignal = new CancellationSignal();
                if (this.canceled) {
                    ((CancellationSignal) this.cancellationSignal).cancel();
                }
            }
            return this.cancellationSignal;
        }
    }

    public void setOnCancelListener(OnCancelListener listener) {
        synchronized (this) {
            waitForCancelComplete();
            if (this.cancelListener == listener) {
                return;
            }
            this.cancelListener = listener;
            if (!this.canceled || listener == null) {
                return;
            }
        }
        listener.onCancel();
    }

    public interface OnCancelListener {
        void onCancel();
    }
}
