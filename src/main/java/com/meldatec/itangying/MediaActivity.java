/*
 * Shows one media file, whose path arrives in the "value" intent extra, in a ControlView, with
 * back, delete, save and share buttons that act on the file currently selected in the D3Gallery.
 * Delete removes the file from disk and from the shared Configuration.videos list, then selects
 * the item now at the same index or closes the screen when the list is empty. Save copies the file
 * into public media: on Q and later through MediaStore inserts into DCIM or Movies chosen by
 * extension, and earlier through a file copy that needs storage permission. Share hands a
 * FileProvider URI to ACTION_SEND.
 */
package com.meldatec.itangying;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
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

import app.devicesetup.EmptyCopyListener1;
import app.devicesetup.EmptyCopyListener2;
import app.devicesetup.EmptyCopyListener3;

import com.meldatec.itangying.mytcpsocket.L;
import com.meldatec.itangying.tools.Configuration;
import com.meldatec.itangying.utils.AlbumNotifyHelper;
import com.meldatec.itangying.utils.BrightnessUtil;
import com.meldatec.itangying.utils.FileUtils;
import com.meldatec.itangying.view.ControlView;
import com.meldatec.itangying.view.D3Gallery;
import com.meldatec.itangying.view.GridView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

@SuppressLint("MissingSuperCall")
public class MediaActivity extends CheckPermission implements View.OnClickListener {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // A missing extra leaves path null, which is passed to setPlayer as is.
        String path = getIntent().getStringExtra("value");

        setupWindow(savedInstanceState, false);
        setContentView(R.layout.activity_media);
        ControlView mediaPlayer = findViewById(R.id.controlView);
        mediaPlayer.setPlayer(findViewById(R.id.layout_media), path);
        findViewById(R.id.iv_Back).setOnClickListener(this);
        BrightnessUtil.SetSystemLight(204, this);
        findViewById(R.id.iv_share).setOnClickListener(this);
        findViewById(R.id.iv_save).setOnClickListener(this);
        findViewById(R.id.iv_delete).setOnClickListener(this);
    }


    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_Back) {
            finish();
        } else if (v.getId() == R.id.iv_delete) {
            // Each button looks the gallery up again and works on its selected file; a missing
            // selection, or a file no longer on disk, makes the click do nothing.
            D3Gallery gallery = findViewById(R.id.gallerys);
            GridView.Filez filez = gallery.getSelectedFile();
            if (filez == null) return;
            File file = filez.file;
            if (file == null || !file.exists()) return;
            file.delete();
            // Removes only the first entry whose path equals the deleted file's absolute path,
            // ignoring case.
            for (int i = 0; i < Configuration.videos.size(); i++) {
                if (((GridView.Filez) Configuration.videos.get(i)).path.equalsIgnoreCase(file.getAbsolutePath())) {
                    Configuration.videos.remove(i);
                    break;
                }
            }
            // Keeps the same index so the next item moves into place; if the deleted item was the
            // last one, the selection wraps to 0. Example: with three items and index 2 deleted,
            // the size becomes 2, 2 >= 2, so index 0 is shown.
            int pos = gallery.getSelectedItemPosition();
            if (pos >= Configuration.videos.size()) {
                pos = 0;
            }
            // With nothing left the screen finishes; the delete toast below is still shown in both
            // cases.
            if (Configuration.videos.size() == 0) {
                finish();
            } else {
                filez = (GridView.Filez) Configuration.videos.get(pos);
                gallery.updateView(filez.path, Configuration.videos);
                gallery.updateSelected(filez.name, filez.file, pos);
            }
            Toast.makeText(this, R.string.delete, Toast.LENGTH_LONG).show();
        } else if (v.getId() == R.id.iv_save) {
            D3Gallery gallery = findViewById(R.id.gallerys);
            GridView.Filez filez = gallery.getSelectedFile();
            if (filez == null) return;
            File file = filez.file;
            if (file == null || !file.exists()) return;
            String path = file.getAbsolutePath();

            ArrayList<String> imagePaths = new ArrayList<>();
            imagePaths.add(path);
            if (imagePaths.size() == 0) {
                return;
            }
            // From Q on, files go through MediaStore without needing storage permission. saved
            // collects the result of every write and stays true when nothing needs writing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                boolean saved = true;
                for (String attach : imagePaths) {
                    String[] attaches;
                    // A case-sensitive .jpg or .png suffix picks the Images collection under DCIM;
                    // any other file, for example .mp4, goes to the Video collection under Movies.
                    if (attach.endsWith(".jpg") || attach.endsWith(".png")) {
                        // The path is split on commas and each piece is saved as its own file; a
                        // path without commas gives one piece.
                        attaches = attach.split(",");
                        int length = attaches.length;
                        Uri externalUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
                                MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL) :
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        for (int j = 0; j < length; j++) {
                            File testFile = new File(attaches[j]);
                            final Uri[] uri = {null};
                            ContentValues testValues = new ContentValues();
                            testValues.put(MediaStore.MediaColumns.DISPLAY_NAME, testFile.getName());
                            // No MIME type: MediaStore takes it from the display name and refuses "image/*".
                            testValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
                            String[] selectionArgs = new String[]{testFile.getName()};
                            ContentResolver resolver = App.instance.getContentResolver();
                            Boolean bool = false;
                            // Looks for an existing entry with the same display name and writes
                            // only when none is found. Example: saving a.jpg twice inserts it
                            // once; the second time nothing is written and saved stays true, so
                            // the success toast still shows.
                            Cursor cursor = resolver.query(externalUri, new String[]{MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DISPLAY_NAME + "= ?", selectionArgs, null);
                            if (cursor != null) {
                                bool = cursor.getCount() > 0;
                                cursor.close();
                            }
                            if (!bool) {
                                // A null insert result makes openOutputStream throw
                                // NullPointerException, which is caught and marks the save as
                                // failed; a source file that cannot be opened fails the same way.
                                uri[0] = resolver.insert(externalUri, testValues);
                                try {
                                    // The &= keeps saved false once any write returns false.
                                    saved &= FileUtils.writeFileFromIS(resolver.openOutputStream(uri[0]), new FileInputStream(testFile), new EmptyCopyListener2());
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                    saved = false;
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                    saved = false;
                                }
                            }
                        }
                    } else {
                        attaches = attach.split(",");
                        int length = attaches.length;
                        Uri externalUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
                                MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL) :
                                MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        // Same flow as the image branch, using the video collection and its own
                        // copy listener.
                        for (int j = 0; j < length; j++) {
                            File testFile = new File(attaches[j]);
                            final Uri[] uri = {null};
                            ContentValues testValues = new ContentValues();
                            testValues.put(MediaStore.MediaColumns.DISPLAY_NAME, testFile.getName());
                            // No MIME type: MediaStore takes it from the display name and refuses "video/*".
                            testValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES);
                            String[] selectionArgs = new String[]{testFile.getName()};
                            ContentResolver resolver = App.instance.getContentResolver();
                            Boolean bool = false;
                            Cursor cursor = resolver.query(externalUri, new String[]{MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DISPLAY_NAME + "= ?", selectionArgs, null);
                            if (cursor != null) {
                                bool = cursor.getCount() > 0;
                                cursor.close();
                            }
                            if (!bool) {
                                uri[0] = resolver.insert(externalUri, testValues);
                                try {
                                    saved &= FileUtils.writeFileFromIS(resolver.openOutputStream(uri[0]), new FileInputStream(testFile), new EmptyCopyListener1());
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
                }
                // The toast is shown once after the loop; any file that was not written shows the
                // failure.
                Toast.makeText(this, getString(saved ? R.string.success : R.string.save_failed), Toast.LENGTH_SHORT).show();
            } else {
                // Before Q the copy goes to shared storage, so hasStoragePermission must pass;
                // otherwise the inherited permission dialog is shown and nothing is copied.
                if (!MainActivity.hasStoragePermission(this)) {
                    showPermissionDialog();
                } else {
                    for (String tmp : imagePaths) {
                        // Replaces the app's external files folder prefix with the public folder
                        // from getExternalStoragePublicDirectory, keeping any subfolders; for
                        // example, <app files dir>/pics/a.jpg becomes <public dir>/pics/a.jpg.
                        String targetPath = tmp.replace(App.instance.getExternalFilesDir(null).getAbsolutePath(),
                                Environment.getExternalStoragePublicDirectory("VisionLife").getAbsolutePath());
                        FileUtils.copy(tmp, targetPath, null, new EmptyCopyListener3());
                        // After the copy, the new file is registered with the media store as an
                        // image or a video, chosen by its suffix and stamped with the current
                        // time.
                        if (targetPath.endsWith("jpg") || targetPath.endsWith("png")) {
                            AlbumNotifyHelper.insertImageToMediaStore(this, targetPath, System.currentTimeMillis());
                        } else {
                            AlbumNotifyHelper.insertVideoToMediaStore(this, targetPath, System.currentTimeMillis(), 0L);
                        }
                    }
                    Toast.makeText(this, getString(R.string.success), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (v.getId() == R.id.iv_share) {
            D3Gallery gallery = findViewById(R.id.gallerys);
            GridView.Filez filez = gallery.getSelectedFile();
            if (filez == null) return;
            File file = filez.file;
            if (file == null || !file.exists()) return;
            String path = file.getAbsolutePath();
            // The existence check is repeated with isFile, so a path that points to a directory
            // falls back to an empty text share.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            File tmp = new File(path);
            if (tmp.exists() && tmp.isFile()) {
                if (path.endsWith(".jpg") || path.endsWith(".png")) {
                    intent.setType("image/*");
                } else {
                    intent.setType("video/*");
                }
                // getUriForFile only works when the authority, here the package name plus
                // ".FileProvider", matches a provider declared in the manifest and the file lies
                // under one of that provider's configured paths; otherwise it throws
                // IllegalArgumentException.
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, this.getApplicationContext().getPackageName() + ".FileProvider", new File(path)));
            } else {
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "");
            }
            L.d("md", "listFiles ::: " + path);
            // NEW_TASK starts the share target in its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }
}
