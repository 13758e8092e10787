package com.meldatec.itangying.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Enters saved pictures and videos into MediaStore so the system gallery lists them. A file whose
 * display name is already in the collection is skipped.
 */
public final class AlbumNotifyHelper {
    private AlbumNotifyHelper() {
    }

    /**
     * From Android Q the bytes are copied into a new entry under DCIM; before Q the entry points at
     * the file itself, which the callers have already copied to a public folder.
     */
    public static void insertImageToMediaStore(Context context, String path, long time) {
        Uri collection = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATE_TAKEN, time);
        insert(context, path, time, collection, Environment.DIRECTORY_DCIM, "image/jpeg", values);
    }

    /**
     * As insertImageToMediaStore, under Movies; a duration of 0 or less is left out.
     */
    public static void insertVideoToMediaStore(Context context, String path, long time, long duration) {
        Uri collection = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
                : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATE_TAKEN, time);
        if (duration > 0) {
            values.put(MediaStore.Video.Media.DURATION, duration);
        }
        insert(context, path, time, collection, Environment.DIRECTORY_MOVIES, "video/mp4", values);
    }

    private static void insert(Context context, String path, long time, Uri collection, String folder,
                               String defaultMime, ContentValues values) {
        File file = new File(path);
        if (!file.isFile()) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        String name = file.getName();
        Cursor cursor = resolver.query(collection, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DISPLAY_NAME + " = ?", new String[]{name}, null);
        if (cursor != null) {
            boolean exists = cursor.getCount() > 0;
            cursor.close();
            if (exists) {
                return;
            }
        }
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType(name, defaultMime));
        values.put(MediaStore.MediaColumns.DATE_ADDED, time / 1000);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, time / 1000);
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, folder);
        } else {
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        }
        Uri uri = resolver.insert(collection, values);
        if (uri == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }
        try {
            FileInputStream is = new FileInputStream(file);
            OutputStream os;
            try {
                os = resolver.openOutputStream(uri);
            } catch (FileNotFoundException e) {
                is.close();
                throw e;
            }
            if (!FileUtils.writeFileFromIS(os, is, null)) {
                // A half-written entry would show in the gallery as a broken item.
                resolver.delete(uri, null, null);
            }
        } catch (IOException e) {
            e.printStackTrace();
            resolver.delete(uri, null, null);
        }
    }

    private static String mimeType(String name, String defaultMime) {
        String lower = name.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".png")) {
            return "image/png";
        } else if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (lower.endsWith(".avi")) {
            return "video/avi";
        } else if (lower.endsWith(".mp4")) {
            return "video/mp4";
        }
        return defaultMime;
    }
}
