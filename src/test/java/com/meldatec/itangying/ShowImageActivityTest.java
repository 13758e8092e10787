/*
 * Robolectric tests for ShowImageActivity, the full-screen viewer opened from the album. The
 * AlbumBase helpers write pictures of given widths into the image folder, open the viewer at a
 * named file, run posted work with idle() and read the gallery adapter's order with names(). Each
 * picture gets a distinct width, so the shown bitmap's width tells which file is on screen, e.g.
 * "b.png 30". The tests cover switching through the D3Gallery strip, deleting until nothing is
 * left, and saving and sharing.
 */
package com.meldatec.itangying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldatec.itangying.tools.Configuration;
import com.meldatec.itangying.view.D3Gallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShowImageActivityTest extends AlbumBase {

    /** The shown title and the shown picture's width. */
    private static String shown(ShowImageActivity viewer) {
        ImageView img = viewer.findViewById(R.id.img);
        // Width is the marker for the displayed file, since every test gives each image a
        // different width.
        return title(viewer) + " " + ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth();
    }

    private static String title(ShowImageActivity viewer) {
        return ((TextView) viewer.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void opensAtTheTappedImageAndSwitchesWithTheGallery() throws Exception {
        image("a.jpg", 20);
        image("b.png", 30);
        image("c.jpg", 40);
        ShowImageActivity viewer = openFromAlbum(ShowImageActivity.class, "b.png");
        assertEquals("b.png 30", shown(viewer));

        D3Gallery gallery = viewer.findViewById(R.id.gallery);
        // Looks up the index through the adapter's names, not the creation order, which need not
        // match the strip's order.
        gallery.setSelection(names(gallery.getAdapter()).indexOf("c.jpg"));
        idle();
        assertEquals("c.jpg 40", shown(viewer));

        // A shorter list without the shown path: the strip shows that list.
        gallery.updateView("none", new ArrayList<>(Configuration.images.subList(0, 1)));
        idle();
        assertEquals(1, gallery.getCount());
    }

    @Test
    public void deleteMovesOnAndClosesAfterTheLast() throws Exception {
        image("a.jpg", 20);
        image("b.jpg", 30);
        image("c.jpg", 40);
        ShowImageActivity viewer = openFromAlbum(ShowImageActivity.class, "a.jpg");
        D3Gallery gallery = viewer.findViewById(R.id.gallery);
        // Order taken before any delete, so the indexes below keep naming the original files.
        List<String> names = names(gallery.getAdapter());
        gallery.setSelection(2);
        idle();

        // The last one deleted, the first is shown; then the one after it.
        viewer.findViewById(R.id.iv_delete).performClick();
        idle();
        assertFalse(new File(Configuration.PATH_IMAGE, names.get(2)).exists());
        assertEquals(names.get(0), title(viewer));
        assertEquals(viewer.getString(R.string.delete), ShadowToast.getTextOfLatestToast());
        viewer.findViewById(R.id.iv_delete).performClick();
        idle();
        assertEquals(names.get(1), title(viewer));
        assertFalse(viewer.isFinishing());
        // With one image left, deleting it closes the viewer without an idle call, and the folder
        // ends empty.
        viewer.findViewById(R.id.iv_delete).performClick();
        assertTrue(viewer.isFinishing());
        assertEquals(0, new File(Configuration.PATH_IMAGE).list().length);
    }

    @Test
    public void saveAndShareTheShownImage() throws Exception {
        image("a.jpg", 20);
        File b = image("b.png", 30);
        ShowImageActivity viewer = openFromAlbum(ShowImageActivity.class, "b.png");

        viewer.findViewById(R.id.iv_save).performClick();
        // Saved twice, yet the check below finds a single DCIM entry, so a repeat save adds no
        // second row.
        viewer.findViewById(R.id.iv_save).performClick();
        assertEquals("DCIM, " + b.length() + ";", mediaStore(viewer, true, "b.png"));
        // a.jpg was never saved, so the media store has no entry for it.
        assertEquals("", mediaStore(viewer, true, "a.jpg"));
        assertEquals(viewer.getString(R.string.success), ShadowToast.getTextOfLatestToast());

        viewer.findViewById(R.id.iv_share).performClick();
        // The share intent must carry the shown file b with an image MIME type.
        assertShared(viewer, b, "image/*");
    }
}
