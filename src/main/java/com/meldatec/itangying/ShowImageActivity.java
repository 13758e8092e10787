/*
 * Shows pictures full screen in a D3Gallery built from the shared Configuration.images list. It
 * offers delete, save-to-gallery and share for the file currently selected in the GalleryView.
 * onCreate reads a GridView.Filez passed under the extra "value", and onClick dispatches the three
 * actions. Delete removes the file from disk and from Configuration.images, then reloads both
 * views, or finishes when the list is empty. The static save and share helpers take only a Context
 * and a path string, so other screens can call them too.
 */
package com.meldatec.itangying;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.meldatec.itangying.mytcpsocket.L;
import com.meldatec.itangying.tools.Configuration;
import com.meldatec.itangying.utils.AlbumNotifyHelper;
import com.meldatec.itangying.utils.BrightnessUtil;
import com.meldatec.itangying.utils.FileUtils;
import com.meldatec.itangying.view.D3Gallery;
import com.meldatec.itangying.view.GalleryView;
import com.meldatec.itangying.view.GridView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import app.devicesetup.EmptyCopyListener4;
import app.devicesetup.EmptyCopyListener5;
import app.devicesetup.EmptyCopyListener6;

/**
 *
 * 查看全屏图片
 */
public class ShowImageActivity extends CheckPermission implements View.OnClickListener {

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        setupWindow(savedInstanceState, false);
        setContentView(R.layout.activity_show_photo);

        Intent intent = getIntent();
        // The caller must put a GridView.Filez under "value"; its path picks the starting picture.
        GridView.Filez filez = intent.getParcelableExtra("value");

        final D3Gallery gallery = (D3Gallery) findViewById(R.id.gallery);
        gallery.updateView(filez.path, Configuration.images);
        findViewById(R.id.iv_Back).setOnClickListener(this);
        BrightnessUtil.SetSystemLight(204,ShowImageActivity.this);
        findViewById(R.id.iv_share).setOnClickListener(this);

        findViewById(R.id.iv_save).setOnClickListener(this);

        findViewById(R.id.iv_delete).setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_Back) {
            this.finish();
        } else if (v.getId() == R.id.iv_delete) {
            GalleryView gallery_content = (GalleryView) this.findViewById(R.id.gv_content);
            File selectedFile = gallery_content.getSelectedFile();
            // Nothing happens if no file is selected or the file is already gone from disk.
            if (null == selectedFile || false == selectedFile.exists()) {
                return;
            }
            // The file is removed from disk first. removeImage then drops its entry from the
            // shared list, matching the path without regard to case.
            selectedFile.delete();
            removeImage(selectedFile.getAbsolutePath());
            D3Gallery gallery = (D3Gallery) this.findViewById(R.id.gallery);
            // The gallery still reports the old position, which can now be past the end. For
            // example, deleting the last of three images leaves size 2 and position 2, which wraps
            // to 0.
            int position     = gallery.getSelectedItemPosition();
            if(position >= com.meldatec.itangying.tools.Configuration.images.size()){
                position = 0;
            }

            // An empty list closes the screen. Otherwise the gallery and the content view are both
            // reloaded at the chosen image.
            if(com.meldatec.itangying.tools.Configuration.images.size() == 0) {
                this.finish();
            } else {
                GridView.Filez filez = (GridView.Filez) com.meldatec.itangying.tools.Configuration.images.get(position);
                gallery.updateView(filez.path, com.meldatec.itangying.tools.Configuration.images);
                gallery_content.updateImage(filez.name,filez.path);
            }
            Toast.makeText(this, R.string.delete, Toast.LENGTH_LONG).show();

        } else if (v.getId() == R.id.iv_save) {

            GalleryView gallery_content = (GalleryView) this.findViewById(R.id.gv_content);
            File selectedFile = gallery_content.getSelectedFile();
            if (null == selectedFile || false == selectedFile.exists()) {
                return;
            }

            String oldFileName = selectedFile.getAbsolutePath();
            // The list holds exactly this one path, so each loop below runs once.
            ArrayList<String> paths = new ArrayList();
            paths.add(oldFileName);

            if (paths != null && paths.size() != 0) {

                // From API 29 the combined save result picks the toast. Below that, the storage
                // permission is checked first and the toast always reports success.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // 插入到系统媒体库
                    boolean saved = true;
                    for (String file : paths) {
                        // With &=, the result stays false once any save fails, while every path is
                        // still tried.
                        saved &= save(this, file);
                    }
                    Toast.makeText(this, getString(saved ? R.string.success : R.string.save_failed), Toast.LENGTH_SHORT).show();

                } else {

                    // Without storage permission, the base class dialog is shown and nothing is
                    // copied.
                    if(MainActivity.hasStoragePermission(this) == false) {
                        showPermissionDialog();
                    }else {
                        // 适配 29 以现有的方案对文件进行复制
                        for (String file : paths) {
                            save(this, file);
                        }
                        Toast.makeText(this, getString(R.string.success), Toast.LENGTH_SHORT).show();
                    }
                }

            }

        } else if (v.getId() == R.id.iv_share) {
            GalleryView gallery_content = (GalleryView) this.findViewById(R.id.gv_content);
            File selectedFile = gallery_content.getSelectedFile();
            if (null == selectedFile || false == selectedFile.exists()) {
                return;
            }
            String path = selectedFile.getAbsolutePath();

            share(this, path);
        }

    }

    /**
     * Takes the deleted file at path out of Configuration.images.
     */
    public static void removeImage(String path) {
        // Only the first matching entry is removed; break ends the loop there, so later duplicates
        // of the same path stay in the list.
        for(int i = 0; i< com.meldatec.itangying.tools.Configuration.images.size(); i++){
            GridView.Filez f = (GridView.Filez) com.meldatec.itangying.tools.Configuration.images.get(i);
            if( f.path.equalsIgnoreCase(path)){
                com.meldatec.itangying.tools.Configuration.images.remove(i);
                break;
            }
        }
    }

    /**
     * Saves the file (or several comma-separated paths) for the system gallery: from API 29 through
     * MediaStore, below 29 by a copy into the public "VisionLife" folder, for which the caller must
     * hold the storage permission. Returns false when a MediaStore entry could not be written.
     */
    public static boolean save(Context context, String file) {
        // Stays true unless a MediaStore write returns false or throws. The branch below API 29
        // never changes it.
        boolean saved = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Uri sourceUri = null;
            String str="";
            // The suffix test runs on the whole string, so a comma-separated list is judged by its
            // last path. For example, "a.jpg,b.mp4" sends both files to the video collection.
            if (!file.endsWith(".jpg") && !file.endsWith(".png")) {
                String filePaths[] = file.split(",");
                int num = filePaths.length;
                sourceUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    sourceUri = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
                }
                for(int i=0; i<num;i++){
                    str = filePaths[i];
                    File file_pic = new File(str);

                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Video.Media.DISPLAY_NAME, file_pic.getName());
                    // No MIME type: MediaStore takes it from the display name and refuses "video/*".
                    values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES);

                    ContentResolver resolver = App.instance.getContentResolver();
                    Uri uri = sourceUri;
                    // Any row with the same display name in the collection counts as already
                    // saved. That file is then skipped and the result is unchanged. A null cursor
                    // counts as not found.
                    Cursor cursor = resolver.query(uri, new String[]{MediaStore.Video.Media._ID},
                            MediaStore.Video.Media.DISPLAY_NAME + "= ?", new String[]{file_pic.getName()}, null);

                    Boolean isExist = false;
                    if (cursor != null) {
                        isExist = cursor.getCount() > 0;
                        cursor.close();
                    }
                    if (!isExist) {
                        Uri outUri = resolver.insert(uri, values);
                        // Errors for one path are printed and make the result false, and
                        // the loop goes on to the next path.
                        try {
                            // Both streams are opened here, and writeFileFromIS's boolean result
                            // is folded into saved.
                            saved &= FileUtils.writeFileFromIS(resolver.openOutputStream(outUri), new FileInputStream(file_pic), new EmptyCopyListener4());
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            saved = false;
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                            saved = false;
                        }
                    }
                }
            } else {// 如果是照片
                // Images follow the same steps as videos, but they go into the Images collection
                // under DCIM.
                String filePaths[] = file.split(",");
                int num = filePaths.length;

                sourceUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    sourceUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
                }
                for(int i=0; i<num;i++){
                    str = filePaths[i];
                    File file_pic = new File(str);

                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DISPLAY_NAME, file_pic.getName());
                    // No MIME type: MediaStore takes it from the display name and refuses "image/*".
                    // Images are placed under DCIM.
                    values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
                    ContentResolver resolver = App.instance.getContentResolver();
                    Uri uri = sourceUri;
                    // The Video constants name the _id and display-name columns that all media
                    // collections share, so the lookup works on the Images table.
                    Cursor cursor = resolver.query(uri, new String[]{MediaStore.Video.Media._ID},
                            MediaStore.Video.Media.DISPLAY_NAME + "= ?", new String[]{file_pic.getName()}, null);
                    Boolean isExist = false;
                    if (cursor != null) {
                        isExist = cursor.getCount() > 0;
                        cursor.close();
                    }
                    if (!isExist) {
                        Uri outUri = resolver.insert(uri, values);
                        try {
                            saved &= FileUtils.writeFileFromIS(resolver.openOutputStream(outUri), new FileInputStream(file_pic), new EmptyCopyListener5());
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            saved = false;
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                            saved = false;
                        }
                    }
                }
            }
        } else {
            // The public path is made by replacing the app's external files directory prefix with
            // the public VisionLife directory. For example, <files>/img/a.jpg becomes
            // <public>/VisionLife/img/a.jpg.
            String newFilePath = file.replace(App.instance.getExternalFilesDir(null).getAbsolutePath(), Environment.getExternalStoragePublicDirectory("VisionLife").getAbsolutePath());

            FileUtils.copy(file, newFilePath, null, new EmptyCopyListener6());

            // This suffix test has no dot, unlike the API 29 branch. The copy is registered as an
            // image or a video, stamped with the current time.
            if (newFilePath.endsWith("jpg") || newFilePath.endsWith("png")) {
                AlbumNotifyHelper.insertImageToMediaStore(context, newFilePath, System.currentTimeMillis());
            } else {
                AlbumNotifyHelper.insertVideoToMediaStore(context, newFilePath, System.currentTimeMillis(), 0);
            }
        }
        return saved;
    }

    /**
     * Offers the file at path to other apps with ACTION_SEND, through the app's FileProvider.
     */
    public static void share(Context context, String path) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);

        File file = new File(path);
        if (file.exists() && file.isFile()) {
            if (path.endsWith(".jpg") || path.endsWith(".png")) {
                intent.setType("image/*");
            } else {
                intent.setType("video/*");
            }

            intent.putExtra(Intent.EXTRA_STREAM,
                    FileProvider.getUriForFile(context,
                            context.getApplicationContext().getPackageName() + ".FileProvider", new File(path)));

        } else {
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, "");
        }
        L.d("md", "listFiles ::: " + path);
        // NEW_TASK lets startActivity work when the context passed in is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
