/*
 * Timer task that shows its toast each time it runs, letting a Timer repeat the same toast on a
 * fixed period.
 */
package app.devicesetup;

import android.widget.Toast;

import java.util.TimerTask;

public final class ToastShowTask extends TimerTask {
    public final Toast toast;
    public ToastShowTask(Toast toast) {
        super();
        this.toast = toast;
    }
    @Override
    public final void run() {
        toast.show();
    }
}
