/*
 * Saves one JPEG frame on a worker thread into the image folder, then posts a success or failure
 * toast to the UI thread. The file is named after the current time to the second. The outcome is
 * an error code. 0 means saved and 1 means no data. 2 means a file with that name already exists.
 * 3 means an exception while creating the folder or writing. 4 means the folder is still missing
 * after mkdirs.
 */
package app.devicesetup;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.appcompat.widget.x0_2;

import com.meldatec.itangying.VideoActivity;
import com.meldatec.itangying.tools.Configuration;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class SavePhotoTask extends AsyncTask<Void, Void, Void> {
    public final VideoActionRunnable owner;
    public final byte[] photoData;
    public SavePhotoTask(VideoActionRunnable owner, byte[] data) {
        super();
        this.owner = owner;
        this.photoData = data;
    }

    @Override
    public final Void doInBackground(Void... voids) {
        final VideoActivity activity = owner.activity;
        // 保存图片
        int errno = 0;
        byte[] data = photoData;
        {
            // VideoActionRunnable starts this task only with non-null data, so that path never
            // produces code 1.
            if (data != null) {
                try {
                    String parent = Configuration.PATH_IMAGE;
                    File dir = new File(parent);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    // The folder is checked again because mkdirs can fail without throwing. On
                    // failure this extra toast names the path, and the code-4 failure toast
                    // follows.
                    if (!dir.exists()) {
                        activity.runOnUiThread(() -> Toast.makeText(activity, "创建目录失败：" + parent, Toast.LENGTH_SHORT).show());
                        errno = 4;
                    } else {
                        String path = parent + File.separator + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
                        File file = new File(path);
                        // Two saves within the same second map to the same name. The second save
                        // is refused with code 2 rather than overwriting the first.
                        if (!file.exists()) {
                            // try-with-resources closes the stream even when write throws, and
                            // that exception lands in the catch below as code 3.
                            try (FileOutputStream output = new FileOutputStream(file)) {
                                output.write(data);
                                output.flush();
                            }

                        } else {//file.exists()
                            errno = 2;
                        }
                    }

                } catch (Exception t) {
                    t.printStackTrace();
                    errno = 3;
                }
            } else {//data == null;
                errno = 1;
            }
        }
        // Toasts must be shown from the UI thread, so both outcomes are posted with runOnUiThread
        // from this worker thread.
        Activity act = owner.activity;
        if (errno == 0) {
            //提示照片拍摄成功
            act.runOnUiThread(new x0_2(13, this));
        } else {
            //提示照片拍摄失败
            act.runOnUiThread(new PhotoFailedToastRunnable(this, errno));
        }
        return null;
    }

    @Override
    public final void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }
}
