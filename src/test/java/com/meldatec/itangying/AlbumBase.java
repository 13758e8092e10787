/*
 * Shared setup and helpers for the album tests. Each test starts with empty picture and video
 * folders and cleared static file lists, then writes real files there. It launches PhotoActivity
 * under Robolectric and drives it by clicks, idling the main looper after each step. The helpers
 * find grid cells by file name and follow the started intent into the viewer or the player. Others
 * check what a share sends through the FileProvider and what a save wrote into MediaStore.
 */
package com.meldatec.itangying;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

import com.meldatec.itangying.tools.Configuration;
import com.meldatec.itangying.view.GridView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Album files written by the tests, and the album screen that opens the viewer and the player. */
public abstract class AlbumBase {

    @Before
    public void emptyAlbum() {
        // Configuration.PATH* are fixed by the first test's App. Each test's external storage is
        // pointed back at that folder, as it is one folder for the app's whole process, so that
        // FileProvider and the app agree on it.
        String root = Configuration.PATH.substring(0, Configuration.PATH.indexOf("/Android/data/"));
        // The root is the part of PATH before /Android/data/, the app's own folder under external
        // storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Paths.get(root));
        for (String path : new String[]{Configuration.PATH_IMAGE, Configuration.PATH_VIDEO}) {
            File dir = new File(path);
            dir.mkdirs();
            // Emptying the folders keeps files left by an earlier test out of the listing.
            for (File f : dir.listFiles()) f.delete();
        }
        // The app's static file lists outlive a single test, so they are cleared as well.
        Configuration.files.clear();
        Configuration.images.clear();
        Configuration.videos.clear();
    }

    /** A real picture, width x 8 pixels. */
    static File image(String name, int width) throws IOException {
        File file = new File(Configuration.PATH_IMAGE, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real encoded bitmap, not arbitrary bytes, lets the app decode the file and show a
            // thumbnail; names ending in .png are saved as PNG and all others as JPEG at quality
            // 90.
            Bitmap.createBitmap(width, 8, Bitmap.Config.ARGB_8888).compress(
                    name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    static File video(String name) throws IOException {
        File file = new File(Configuration.PATH_VIDEO, name);
        // A video file holds only text bytes named after the file; the tests use its name and its
        // byte count, never its content as video.
        Files.write(file.toPath(), ("video " + name).getBytes());
        return file;
    }

    static void idle() {
        // Runs the main-looper tasks due within the next 100 ms, which covers posted UI updates
        // and short delays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static PhotoActivity album() {
        // setup drives create, start and resume, so the grids are filled before the first idle.
        PhotoActivity album = Robolectric.buildActivity(PhotoActivity.class).setup().get();
        idle();
        return album;
    }

    /** Taps text_photo, which shows the other grid in place of the one shown. */
    static void switchGrid(PhotoActivity album) {
        album.findViewById(R.id.text_photo).performClick();
        idle();
    }

    static List<String> names(Adapter adapter) {
        List<String> names = new ArrayList<>();
        // Names follow the adapter's order, so callers sort them when the order doesn't matter.
        for (int i = 0; i < adapter.getCount(); i++) names.add(((GridView.Filez) adapter.getItem(i)).name);
        return names;
    }

    /** The grid cell showing the named file. */
    static ViewGroup cell(Activity album, int gridId, String name) {
        GridView grid = album.findViewById(gridId);
        int i = names(grid.getAdapter()).indexOf(name);
        if (i < 0) throw new AssertionError("not listed: " + name);
        // A grid's children are only its visible rows, so the adapter position is shifted by the
        // first visible one.
        return (ViewGroup) grid.getChildAt(i - grid.getFirstVisiblePosition());
    }

    /** Taps the file in the album (a video on its play icon) and opens the screen it starts. */
    static <T extends Activity> T openFromAlbum(Class<T> screen, String name) {
        PhotoActivity album = album();
        // Videos are in the second grid, shown after switchGrid, and a video starts only from its
        // cell's third child, the play icon.
        boolean video = screen == MediaActivity.class;
        if (video) switchGrid(album);
        ViewGroup cell = cell(album, video ? R.id.gridView2 : R.id.gridView1, name);
        (video ? cell.getChildAt(2) : cell).performClick();
        Intent intent = shadowOf(album).getNextStartedActivity();
        // The intent's target is checked before the screen is built from that same intent, so its
        // extras reach the screen as the app sent them.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** The share sent: the file's bytes through the app's FileProvider. */
    static void assertShared(Activity from, File file, String type) throws IOException {
        Intent send = shadowOf(from).getNextStartedActivity();
        // Action and type are joined so that one failure shows both.
        assertEquals(Intent.ACTION_SEND + " " + type, send.getAction() + " " + send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI must carry the app's FileProvider authority, and the bytes it serves must equal
        // the file's bytes.
        assertEquals("com.meldatec.itangying.FileProvider", uri.getAuthority());
        try (InputStream in = from.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
        }
    }

    /** MediaStore entries of that name, each as "relative path, size;". */
    static String mediaStore(Activity from, boolean image, String name) throws IOException {
        Uri collection = image ? MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
                : MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
        StringBuilder rows = new StringBuilder();
        try (Cursor c = from.getContentResolver().query(collection,
                new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.RELATIVE_PATH},
                MediaStore.MediaColumns.DISPLAY_NAME + "=?", new String[]{name}, null)) {
            while (c.moveToNext()) {
                // Each row's content is opened by appending its _ID to the collection URI, and the
                // byte count read is what goes into the result string.
                try (InputStream in = from.getContentResolver().openInputStream(Uri.withAppendedPath(collection, c.getString(0)))) {
                    rows.append(c.getString(1)).append(", ").append(in.readAllBytes().length).append(';');
                }
            }
        }
        return rows.toString();
    }
}
