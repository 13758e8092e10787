/*
 * Shows a short toast with the photo-failed message followed by a numeric error code. It reaches
 * the activity through the task's owner and is posted to the UI thread by SavePhotoTask.
 */
package app.devicesetup;

import android.widget.Toast;

import com.meldatec.itangying.R;

public final class PhotoFailedToastRunnable implements Runnable {
    public final SavePhotoTask task;
    public final int code;
    public PhotoFailedToastRunnable(SavePhotoTask task, int code) {
        super();
        this.task = task;
        this.code = code;
    }
    @Override
    public final void run() {
        final String errorCode = String.valueOf(code);
        final int duration = Toast.LENGTH_SHORT;
        // The code is appended directly, so code 3 shows the message with "3" at its end.
        final String text = task.owner.activity.getString(R.string.takepfailed) + errorCode;
        Toast.makeText(task.owner.activity, text, duration).show();
    }
}
