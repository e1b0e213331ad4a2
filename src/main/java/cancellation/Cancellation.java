package cancellation;

import android.os.Build;
import android.os.CancellationSignal;

/**
 * Signals that you would like to cancel an operation.
 *
 * It is safe to share this object between threads.
 */
public final class Cancellation {

    private boolean canceled;
    private boolean cancelling;
    private Object signal;

    public Cancellation() {
	    
    }
	
    /**
     * Cancel the operation, cancelling the platform signal if one was created,
     * and wake any threads waiting on this object.
     *
     * @see #isCanceled
     */
    public void cancel() {
        Object signal;
        synchronized (this) {
            // Only the first call proceeds; later calls return at once, even while the first is
            // still cancelling.
            if (canceled) {
                return;
            }
            canceled = true;
            cancelling = true;
            // Copy the signal under the lock so the platform cancel below runs without holding it;
            // waiters are woken only once that cancel returns.
            signal = this.signal;
        }

        try {
            if (signal != null && Build.VERSION.SDK_INT >= 16) {
                ((android.os.CancellationSignal) signal).cancel();
            }
        } finally {
            // Runs even if the platform cancel throws, so cancelling is always cleared and waiters
            // are always woken.
            synchronized (this) {
                cancelling = false;
                notifyAll();
            }
        }
    }

    /**
     * Query if cancellation was requested.
     *
     * @see #cancel
     */
    public boolean isCanceled() {
        synchronized (this) {
            return canceled;
        }
    }

    /**
     * Get the cancellation signal associated with the cancellation.
     * This signal can be passed to methods that support cancellation such as
     * {@link android.content.ContentResolver#query(android.net.Uri, String[], String, String[], String, android.os.CancellationSignal) ContentResolver#query(android.net.Uri, String[], String, String[], String, android.os.CancellationSignal)}
     * or {@link android.database.sqlite.SQLiteDatabase#query(boolean, String, String[], String, String[], String, String, String, String, android.os.CancellationSignal) SQLiteDatabase#query(boolean, String, String[], String, String[], String, String, String, String, android.os.CancellationSignal)}.
     *
     * @return The cancellation signal associated with the cancellation, or null below API level 16.
     */
    public Object getSignal() {
		// Below API level 16 there is no platform signal, so callers must accept null here.
		if (Build.VERSION.SDK_INT < 16) return null;
        synchronized (this) {
            // The signal is created lazily, at most once. If cancel already ran, it is cancelled
            // at creation so a late caller still sees the cancellation.
            if (signal == null) {
                signal = new android.os.CancellationSignal();
                if (canceled) {
                    ((android.os.CancellationSignal) signal).cancel();
                }
            }
            return signal;
        }
    }

    /**
     * Throws {@link OperationCanceledException} if cancellation has been
     * requested.
     */
    public void throwIfCanceled() {
        // Reads the flag under the lock via isCanceled, so a cancel from another thread is seen.
        if (isCanceled()) {
            throw new OperationCanceledException();
        }
    }
}
