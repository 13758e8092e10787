/*
 * Adds a MediaStore row for an image or video file already on disk. The two public methods fill
 * the type-specific columns (date taken, duration, MIME type) and hand over to insert. insert
 * checks that the file exists and skips names already in the collection. It then adds the shared
 * columns and inserts the row.
 */
package com.meldatec.itangying.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Enters pictures and videos that the callers have copied to a public folder (below Android Q)
 * into MediaStore, so the system gallery lists them. A file whose display name is already in the
 * collection is skipped.
 */
public final class AlbumNotifyHelper {
    private AlbumNotifyHelper() {
    }

    public static void insertImageToMediaStore(Context context, String path, long time) {
        ContentValues values = new ContentValues();
        // time is in milliseconds, the unit of DATE_TAKEN.
        values.put(MediaStore.Images.Media.DATE_TAKEN, time);
        // Only a lower-case .png suffix gives image/png. Every other name, including .PNG, is
        // recorded as image/jpeg.
        values.put(MediaStore.MediaColumns.MIME_TYPE, path.endsWith(".png") ? "image/png" : "image/jpeg");
        insert(context, path, time, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * As insertImageToMediaStore; a duration of 0 or less is left out.
     */
    public static void insertVideoToMediaStore(Context context, String path, long time, long duration) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATE_TAKEN, time);
        if (duration > 0) {
            values.put(MediaStore.Video.Media.DURATION, duration);
        }
        // Likewise only a lower-case .avi suffix gives video/avi. Anything else is labelled
        // video/mp4.
        values.put(MediaStore.MediaColumns.MIME_TYPE, path.endsWith(".avi") ? "video/avi" : "video/mp4");
        insert(context, path, time, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * The entry points at the file itself (DATA), which stays where the caller put it.
     */
    @SuppressWarnings("deprecation")
    private static void insert(Context context, String path, long time, Uri collection, ContentValues values) {
        File file = new File(path);
        // A missing path or a directory inserts nothing and reports nothing.
        if (!file.isFile()) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        // The match is by file name only, so a different file with the same name in another folder
        // also counts as already present.
        Cursor cursor = resolver.query(collection, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DISPLAY_NAME + " = ?", new String[]{file.getName()}, null);
        // A null cursor is treated as no match, and the insert goes ahead.
        if (cursor != null) {
            boolean exists = cursor.getCount() > 0;
            cursor.close();
            if (exists) {
                return;
            }
        }
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        // DATE_ADDED is in seconds, so the millisecond time is divided: 5000 ms becomes 5.
        values.put(MediaStore.MediaColumns.DATE_ADDED, time / 1000);
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        resolver.insert(collection, values);
    }
}
