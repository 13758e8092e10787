package app.devicesetup;

import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Cancels the toast, then the timer, which stops all of the timer's later scheduled runs.
 */
public final class ToastCancelTask extends TimerTask {
    public final Toast toast;
    public final Timer timer;
    public ToastCancelTask(Toast toast, Timer timer) {
        super();
        this.toast = toast;
        this.timer = timer;
    }
    @Override
    public final void run() {
        toast.cancel();
        timer.cancel();
    }
}
