/*
 * Handler callback that finishes the video activity on a message whose what is 1 and reports that
 * message as handled. Any other message returns false, so the Handler's own handleMessage still
 * runs.
 */
package app.devicesetup;

import android.os.Handler;
import android.os.Message;

import com.meldatec.itangying.VideoActivity;

public final class VideoFinishHandler implements Handler.Callback {
    public final VideoActivity activity;
    public VideoFinishHandler(VideoActivity a) {
        activity = a;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            activity.finish();
            return true;
        }
        return false;
    }
}
