package channel;

import android.content.Intent;
import android.os.Build;
import android.os.Environment;

import androidx.appcompat.app.n_2;
import androidx.core.content.FileProvider;

import com.meldatec.itangying.FlutterShowImageActivity;
import com.meldatec.itangying.MainActivity;
import com.meldatec.itangying.tools.Configuration;
import com.meldatec.itangying.utils.AlbumNotifyHelper;
import com.meldatec.itangying.utils.FileUtils;
import com.meldatec.itangying.view.GridView;

import java.io.File;

/**
 * The native side of the Flutter image page: does for the file path given as the call's argument
 * what ShowImageActivity's buttons do for the selected file. "delete", "save" and "share" answer
 * true when done and false when the file is missing; other methods are not implemented.
 */
public final class ShowImageCallHandler implements MethodCallHandler {

    private final FlutterShowImageActivity activity;

    public ShowImageCallHandler(FlutterShowImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMethodCall(n_2 call, Result result) {
        Object method = call.d;
        if ("delete".equals(method)) {
            result.success(delete((String) call.e));
        } else if ("save".equals(method)) {
            result.success(save((String) call.e));
        } else if ("share".equals(method)) {
            result.success(share((String) call.e));
        } else {
            result.notImplemented();
        }
    }

    /**
     * Deletes the file and removes the first Configuration.images entry with its path, ignoring
     * case, so the change outlives the page.
     */
    private boolean delete(String path) {
        File file = new File(path);
        if (!file.exists() || !file.delete()) {
            return false;
        }
        for (int i = 0; i < Configuration.images.size(); i++) {
            Object item = Configuration.images.get(i);
            if (item instanceof GridView.Filez && ((GridView.Filez) item).path.equalsIgnoreCase(file.getAbsolutePath())) {
                Configuration.images.remove(i);
                break;
            }
        }
        return true;
    }

    /**
     * From API 29 the file is entered into MediaStore directly. Below 29 it is first copied from
     * the app's external files folder into the public "VisionLife" folder, which needs the storage
     * permission (false without it). Names ending in ".jpg" or ".png" are pictures, others videos.
     */
    private boolean save(String path) {
        if (!new File(path).isFile()) {
            return false;
        }
        String target = path;
        if (Build.VERSION.SDK_INT < 29) {
            if (!MainActivity.hasStoragePermission(activity)) {
                return false;
            }
            target = path.replace(activity.getExternalFilesDir(null).getAbsolutePath(), Environment.getExternalStoragePublicDirectory("VisionLife").getAbsolutePath());
            if (!FileUtils.copy(path, target, null, null)) {
                return false;
            }
        }
        if (target.endsWith(".jpg") || target.endsWith(".png")) {
            AlbumNotifyHelper.insertImageToMediaStore(activity, target, System.currentTimeMillis());
        } else {
            AlbumNotifyHelper.insertVideoToMediaStore(activity, target, System.currentTimeMillis(), 0);
        }
        return true;
    }

    /**
     * Offers the file to other apps with ACTION_SEND through the app's FileProvider.
     */
    private boolean share(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(path.endsWith(".jpg") || path.endsWith(".png") ? "image/*" : "video/*");
        // The authority must match the FileProvider declared for this package.
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity,
                activity.getApplicationContext().getPackageName() + ".FileProvider", file));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        return true;
    }
}
