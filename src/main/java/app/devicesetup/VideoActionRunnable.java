/*
 * Runs one of the video screen's actions, chosen by a number fixed at construction. Action 0
 * toggles recording. Action 1 saves the current frame through SavePhotoTask. Action 2 closes the
 * activity. Any other number runs takeVideo or takePhoto, depending on the activity's mode. The
 * recording flag is shared through the PlayState singleton, and recording starts through the
 * MyEarVideoClient singleton.
 */
package app.devicesetup;

import android.view.View;
import android.widget.Toast;

import com.meldatec.itangying.R;
import com.meldatec.itangying.VideoActivity;
import com.meldatec.itangying.mytcpsocket.MyEarVideoClient;
import com.meldatec.itangying.mytcpsocket.PlayState;
import com.meldatec.itangying.tools.Configuration;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;

public final class VideoActionRunnable implements Runnable {
    public final int action;
    public final VideoActivity activity;
    public VideoActionRunnable(VideoActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                // While recording, this action stops recording through the activity and shows the
                // short stopped message.
                if (PlayState.getInstance().isRecording()) {
                    activity.stopRecording();
                    Toast.makeText(activity, R.string.takev_s, Toast.LENGTH_SHORT).show();
                } else {
                    // Folder creation and the start of recording run while holding the activity's
                    // lock, so they cannot interleave with other code synchronized on the same
                    // activity.
                    synchronized (activity) {
                        String parent = Configuration.PATH_VIDEO;
                        File dir = new File(parent);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        if (!dir.exists()) {
                            Toast.makeText(activity, "创建目录失败： " + parent, Toast.LENGTH_SHORT).show();
                            // Returning here skips the reminder toast and its timer, and the
                            // recording flag stays false.
                            return;
                        } else {
                            activity.timerText.setText("00:00");
                            activity.recordingTimerLayout.setVisibility(View.VISIBLE);
                            // The file gets a .temp suffix and a name from year to second, so two
                            // starts within one second share a path.
                            String path = parent + File.separator + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".temp";
                            MyEarVideoClient.getInstance().startRecording(path);
                            // The flag is set only after startRecording returns, so an exception
                            // there leaves the state as not recording.
                            PlayState.getInstance().setRecording(true);
                        }
                    }
                    Toast toast = Toast.makeText(activity, R.string.takev, Toast.LENGTH_LONG);
                    Timer t = new Timer();
                    final long RECORDING_TOAST_SHOWING_INTERVAL = 30000;//30秒
                    t.schedule(new ToastShowTask(toast), 0, RECORDING_TOAST_SHOWING_INTERVAL);
                    // Cancels the toast and the timer at 30000 ms, which ends the timer's thread.
                    // The show task runs at 0 ms and perhaps once more at 30000 ms, depending on
                    // which of the two tasks due then runs first.
                    t.schedule(new ToastCancelTask(toast, t), RECORDING_TOAST_SHOWING_INTERVAL);
                }
            }
            break;
            case 1: {
                // A null frame means nothing is saved and no toast appears.
                byte[] data = activity.monitor.jpegData();
                if (data != null) {
                    new SavePhotoTask(this, data).execute();
                }
            }
            break;
            case 2: {
                activity.finish();
            }
            break;
            default: {
                // Mode 1 routes to takeVideo, and every other mode value routes to takePhoto, both
                // with a null argument.
                if (activity.mode == 1) {
                    activity.takeVideo(null);
                } else {
                    activity.takePhoto(null);
                }
            }
        }
    }
}
