/*
 * Dispatches on the call's method name and answers each call once through result. The three
 * supported methods take call.e as a file path and check the file first. They then defer to
 * ShowImageActivity's static helpers, so they behave the same as the native image page. Their
 * boolean outcome becomes the success value, and unknown names get notImplemented, the empty
 * reply.
 */
package channel;

import android.os.Build;

import androidx.appcompat.app.n_2;

import com.meldatec.itangying.FlutterShowImageActivity;
import com.meldatec.itangying.MainActivity;
import com.meldatec.itangying.ShowImageActivity;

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
        // Each comparison puts the literal first, so a null method name falls through to
        // notImplemented instead of throwing.
        Object method = call.d;
        if ("delete".equals(method)) {
            // A non-String argument throws ClassCastException and a null path makes new File
            // throw; both are RuntimeExceptions, which a0_2.F answers with an "error" envelope.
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
     * Deletes the file and takes it out of Configuration.images as ShowImageActivity does, so the
     * change outlives the page.
     */
    private boolean delete(String path) {
        File file = new File(path);
        // When the delete fails the image list is left untouched, so it never loses the entry of a
        // file still on disk.
        if (!file.exists() || !file.delete()) {
            return false;
        }
        ShowImageActivity.removeImage(file.getAbsolutePath());
        return true;
    }

    /**
     * Saves the file as ShowImageActivity does. Below API 29 the copy needs the storage permission;
     * without it, or when the file could not be written, the answer is false.
     */
    private boolean save(String path) {
        if (!new File(path).isFile()) {
            return false;
        }
        // On API 29 and above this check is skipped, and the outcome is left to
        // ShowImageActivity.save.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !MainActivity.hasStoragePermission(activity)) {
            return false;
        }
        return ShowImageActivity.save(activity, path);
    }

    /**
     * Offers the file to other apps as ShowImageActivity does.
     */
    private boolean share(String path) {
        if (!new File(path).isFile()) {
            return false;
        }
        ShowImageActivity.share(activity, path);
        return true;
    }
}
