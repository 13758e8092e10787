package app.devicesetup;

import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Cancels toast t1, then timer t2, which stops all of t2's later scheduled runs.
 */
public final class ToastCancelTask extends TimerTask {
    public final Toast t1;
    public final Timer t2;
    public ToastCancelTask(Toast t1, Timer t2) {
        super();
        this.t1 = t1;
        this.t2 = t2;
    }
    @Override
    public final void run() {
        t1.cancel();
        t2.cancel();
    }
}
