/*
 * Tests the album screen end to end, starting with which files each grid lists and which files get
 * deleted on load. It also covers switching between the picture and video grids, checking items by
 * long press, select-all and cancel, and what delete, share and save do with the checked files.
 * Tapping a picture opens ShowImageActivity, and tapping a video's play icon opens MediaActivity.
 * The helpers read grid contents in sorted order and check that the selection bars and img_mode
 * never show together.
 */
package com.meldatec.itangying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldatec.itangying.tools.Configuration;
import com.meldatec.itangying.view.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest extends AlbumBase {

    private static List<String> listed(PhotoActivity album, int gridId) {
        List<String> names = names(((GridView) album.findViewById(gridId)).getAdapter());
        // Sorting makes the assertions independent of the order in which the adapter lists files.
        names.sort(null);
        return names;
    }

    private static boolean checked(PhotoActivity album, int gridId, String name) {
        // Child 3 of a cell is its check box; child 0 is the thumbnail, child 1 the name and child
        // 2 a video's play icon.
        return ((CheckBox) cell(album, gridId, name).getChildAt(3)).isChecked();
    }

    /** Whether the select-all bar and the share/save/delete bar show, instead of img_mode. */
    private static boolean bars(PhotoActivity album) {
        boolean shown = album.findViewById(R.id.all_cancel).getVisibility() == View.VISIBLE;
        // The two bars must match each other and be the opposite of img_mode, so a half-switched
        // layout fails here.
        assertEquals(shown, album.findViewById(R.id.layout_actionbar).getVisibility() == View.VISIBLE);
        assertEquals(!shown, album.findViewById(R.id.img_mode).getVisibility() == View.VISIBLE);
        return shown;
    }

    private static void assertShown(PhotoActivity album, int gridId, int name) {
        assertEquals(View.VISIBLE, album.findViewById(gridId).getVisibility());
        // The other grid must be GONE, and text_photo must name the grid that is shown.
        assertEquals(View.GONE, album.findViewById(gridId == R.id.gridView1 ? R.id.gridView2 : R.id.gridView1).getVisibility());
        assertEquals(album.getString(name), ((TextView) album.findViewById(R.id.text_photo)).getText().toString());
    }

    @Test
    public void listsImagesThenVideosWithThumbnailsAndDeletesOtherFiles() throws Exception {
        image("a.jpg", 20);
        image("b.png", 30);
        video("c.mp4");
        video("d.avi");
        File other = new File(Configuration.PATH_IMAGE, "e.txt");
        File otherVideo = new File(Configuration.PATH_VIDEO, "f.mov");
        // Files with other extensions in either folder must be gone once the album has loaded.
        other.createNewFile();
        otherVideo.createNewFile();

        PhotoActivity album = album();
        assertEquals(List.of("a.jpg", "b.png"), listed(album, R.id.gridView1));
        assertEquals(List.of("c.mp4", "d.avi"), listed(album, R.id.gridView2));
        assertFalse(other.exists() || otherVideo.exists());
        // The tag of layout_control holds the no-file panel, which stays hidden when anything is
        // listed.
        assertEquals(View.GONE, ((View) album.findViewById(R.id.layout_control).getTag()).getVisibility());
        // Glide loads the thumbnail on its own threads.
        ImageView thumb = (ImageView) cell(album, R.id.gridView1, "b.png").getChildAt(0);
        // Polls up to 100 times at 100 ms, about 10 s in all, idling the looper each time so the
        // loaded image is delivered.
        for (int i = 0; i < 100 && thumb.getDrawable() == null; i++) {
            Thread.sleep(100);
            idle();
        }
        assertNotNull(thumb.getDrawable());

        assertShown(album, R.id.gridView1, R.string.pictures);
        // Each switch flips the shown grid, so two switches return to the pictures.
        switchGrid(album);
        assertShown(album, R.id.gridView2, R.string.videos);
        assertEquals("c.mp4", ((TextView) cell(album, R.id.gridView2, "c.mp4").getChildAt(1)).getText().toString());
        switchGrid(album);
        assertShown(album, R.id.gridView1, R.string.pictures);
    }

    @Test
    public void emptyAlbumShowsNoFile() {
        PhotoActivity album = album();
        ViewGroup noFile = (ViewGroup) album.findViewById(R.id.layout_control).getTag();
        assertEquals(View.VISIBLE, noFile.getVisibility());
        assertEquals(album.getString(R.string.nofile), ((TextView) noFile.getChildAt(1)).getText().toString());
    }

    @Test
    public void longPressAllAndCancelCheckItems() throws Exception {
        image("a.jpg", 20);
        image("b.jpg", 20);
        video("c.mp4");
        PhotoActivity album = album();

        // A long press checks the pressed item and swaps img_mode for the selection bars.
        assertTrue(cell(album, R.id.gridView1, "a.jpg").performLongClick());
        idle();
        assertTrue(checked(album, R.id.gridView1, "a.jpg"));
        assertTrue(bars(album));

        // The bars work for the grid shown, the pictures.
        album.findViewById(R.id.txt_all).performClick();
        idle();
        assertTrue(checked(album, R.id.gridView1, "a.jpg") && checked(album, R.id.gridView1, "b.jpg"));
        // The only video, c.mp4, is videos.get(0), and select-all on the picture grid must leave
        // it unchecked.
        assertFalse(((GridView.Filez) Configuration.videos.get(0)).check);

        album.findViewById(R.id.txt_cancel).performClick();
        idle();
        // Cancel clears the check on every file, not just on the visible ones.
        for (Object f : Configuration.files) assertFalse(((GridView.Filez) f).check);
        assertFalse(checked(album, R.id.gridView1, "a.jpg") || checked(album, R.id.gridView1, "b.jpg"));
        assertFalse(bars(album));
    }

    @Test
    public void deleteRemovesCheckedFiles() throws Exception {
        File a = image("a.jpg", 20);
        image("b.jpg", 20);
        File c = video("c.mp4");
        video("d.mp4");
        PhotoActivity album = album();
        cell(album, R.id.gridView1, "a.jpg").performLongClick();
        // Delete runs right after the long press, when a.jpg is the only checked file.
        album.findViewById(R.id.iv_delete).performClick();
        idle();
        assertFalse(a.exists());
        GridView images = album.findViewById(R.id.gridView1);
        // A single child left means the grid rebuilt its rows after the deletion.
        assertEquals(1, images.getChildCount());
        assertEquals("b.jpg", ((TextView) cell(album, R.id.gridView1, "b.jpg").getChildAt(1)).getText().toString());
        assertEquals(album.getString(R.string.delete), ShadowToast.getTextOfLatestToast());
        assertFalse(bars(album));

        switchGrid(album);
        // On the video grid, tapping the check box itself checks c.mp4 without a long press.
        cell(album, R.id.gridView2, "c.mp4").getChildAt(3).performClick();
        album.findViewById(R.id.iv_delete).performClick();
        idle();
        assertFalse(c.exists());
        assertEquals(List.of("d.mp4"), listed(album, R.id.gridView2));
        // Deleting from the videos leaves the picture list untouched.
        assertEquals(List.of("b.jpg"), listed(album, R.id.gridView1));
    }

    @Test
    public void shareSendsTheCheckedFile() throws Exception {
        File a = image("a.jpg", 20);
        File c = video("c.mp4");
        PhotoActivity album = album();
        cell(album, R.id.gridView1, "a.jpg").performLongClick();
        album.findViewById(R.id.iv_share).performClick();
        assertShared(album, a, "image/*");

        switchGrid(album);
        cell(album, R.id.gridView2, "c.mp4").performLongClick();
        album.findViewById(R.id.iv_share).performClick();
        assertShared(album, c, "video/*");
    }

    @Test
    public void saveEntersCheckedFilesIntoMediaStore() throws Exception {
        File a = image("a.jpg", 20);
        image("b.png", 30);
        File c = video("c.mp4");
        File d = video("d.avi");
        PhotoActivity album = album();
        // A one-byte b.png entry under Pictures is already in MediaStore before save runs.
        ContentValues there = new ContentValues();
        there.put(MediaStore.MediaColumns.DISPLAY_NAME, "b.png");
        there.put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures");
        Uri uri = album.getContentResolver().insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL), there);
        try (OutputStream out = album.getContentResolver().openOutputStream(uri)) {
            out.write(1);
        }

        // Select-all then save on the pictures, and then the same on the videos, submits all four
        // files.
        album.findViewById(R.id.txt_all).performClick();
        album.findViewById(R.id.iv_save).performClick();
        switchGrid(album);
        album.findViewById(R.id.txt_all).performClick();
        album.findViewById(R.id.iv_save).performClick();

        // Pictures are saved under DCIM at their full length, and videos under Movies.
        assertEquals("DCIM, " + a.length() + ";", mediaStore(album, true, "a.jpg"));
        // b.png keeps its existing one-byte Pictures entry, and save adds no second row for a name
        // already present.
        assertEquals("Pictures, 1;", mediaStore(album, true, "b.png"));
        assertEquals("Movies, " + c.length() + ";", mediaStore(album, false, "c.mp4"));
        assertEquals("Movies, " + d.length() + ";", mediaStore(album, false, "d.avi"));
        // The last toast, after both saves, reports success.
        assertEquals(album.getString(R.string.success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingOpensTheViewerOrThePlayer() throws Exception {
        File a = image("a.jpg", 20);
        File c = video("c.mp4");
        PhotoActivity album = album();

        cell(album, R.id.gridView1, "a.jpg").performClick();
        Intent show = shadowOf(album).getNextStartedActivity();
        assertEquals(ShowImageActivity.class.getName(), show.getComponent().getClassName());
        GridView.Filez filez = show.getParcelableExtra("value");
        // The viewer receives the whole Filez parcel, meaning its path, name and type, and the
        // type is 1 for a picture.
        assertEquals(a.getPath() + " a.jpg 1", filez.path + " " + filez.name + " " + filez.type);

        // A video opens only from its play icon.
        switchGrid(album);
        cell(album, R.id.gridView2, "c.mp4").performClick();
        // Tapping a video cell anywhere other than its play icon starts nothing.
        assertNull(shadowOf(album).getNextStartedActivity());
        cell(album, R.id.gridView2, "c.mp4").getChildAt(2).performClick();
        Intent play = shadowOf(album).getNextStartedActivity();
        assertEquals(MediaActivity.class.getName(), play.getComponent().getClassName());
        // The player receives only the file path, as a string extra.
        assertEquals(c.getPath(), play.getStringExtra("value"));
    }
}
