/*
 * Shares a lock and a lazily created main-thread Handler, and builds asynchronous handlers through
 * createAsync.
 */
package executor;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

/**
 * Posts work to the main thread. mainHandler is created lazily by its users, who check it again
 * under lock so only one is made.
 */
public final class MainThreadExecutor {
    public final Object lock = new Object();
    /**
     * Volatile, so a reader outside the lock sees a fully built Handler once this is non-null,
     * which double-checked creation needs.
     */
    public volatile Handler mainHandler;

    /**
     * A Handler on looper whose messages are asynchronous, so sync barriers (such as those of
     * view traversals) do not hold them back. Before API 28 there is no public way, so a plain
     * Handler is returned.
     */
    public static Handler createAsync(Looper looper) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Handler.createAsync(looper);
        }
        return new Handler(looper);
    }
}
