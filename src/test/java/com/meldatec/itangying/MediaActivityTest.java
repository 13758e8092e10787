/*
 * Exercises MediaActivity, the video player opened from the album through AlbumBase's
 * openFromAlbum after the test creates video files. It checks that the tapped file plays and that
 * the play button toggles. It also checks that choosing in the D3Gallery switches the video, that
 * the controls hide on a timer, and how the times are shown. Delete, save and share are checked
 * too. Most steps post work to the main looper, so tests call idle() or idleFor before checking
 * what changed.
 */
package com.meldatec.itangying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.meldatec.itangying.tools.Configuration;
import com.meldatec.itangying.view.D3Gallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class MediaActivityTest extends AlbumBase {

    /** The playing path and the shown title. */
    private static String playing(MediaActivity player) {
        // Joining path and title lets one string check both the file the VideoView plays and the
        // name shown for it.
        return shadowOf((VideoView) player.findViewById(R.id.videoview)).getVideoPath() + " "
                + ((TextView) player.findViewById(R.id.title)).getText();
    }

    private static boolean icon(MediaActivity player, int drawable) {
        // Drawables loaded from the same resource share a ConstantState, so comparing them tells
        // which icon the play button shows.
        return ((ImageView) player.findViewById(R.id.play)).getDrawable().getConstantState()
                == player.getDrawable(drawable).getConstantState();
    }

    @Test
    public void playsTheTappedVideoTogglesPauseAndSwitchesWithTheGallery() throws Exception {
        File a = video("a.mp4");
        File b = video("b.avi");
        // b.avi is opened although a.mp4 exists too, so the player must start on the tapped file,
        // not the first one.
        MediaActivity player = openFromAlbum(MediaActivity.class, "b.avi");
        assertEquals(b.getPath() + " b.avi", playing(player));

        VideoView video = player.findViewById(R.id.videoview);
        player.findViewById(R.id.play).performClick();
        // The first tap starts playback and the button then shows ic_play; a second tap pauses and
        // shows ic_pause.
        assertTrue(video.isPlaying() && icon(player, R.drawable.ic_play));
        player.findViewById(R.id.play).performClick();
        assertTrue(!video.isPlaying() && icon(player, R.drawable.ic_pause));

        D3Gallery gallery = player.findViewById(R.id.gallerys);
        // Selecting by name, not by index, because the adapter's order is not assumed to match
        // creation order.
        gallery.setSelection(names(gallery.getAdapter()).indexOf("a.mp4"));
        idle();
        assertEquals(a.getPath() + " a.mp4", playing(player));
    }

    @Test
    public void controlsHideAfterFiveSecondsAndShowOnATap() throws Exception {
        video("a.mp4");
        MediaActivity player = openFromAlbum(MediaActivity.class, "a.mp4");
        View controls = player.findViewById(R.id.controlView);
        View title = player.findViewById(R.id.title);
        View gallery = player.findViewById(R.id.gallerys);
        // At 4 s the controls are still shown; one more second hides them, which pins the delay at
        // 5 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.VISIBLE, controls.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(controls.getVisibility() == View.INVISIBLE && title.getVisibility() == View.INVISIBLE
                && gallery.getVisibility() == View.INVISIBLE);

        // A tap anywhere on layout_media brings back the controls, title and gallery together.
        player.findViewById(R.id.layout_media).performClick();
        assertTrue(controls.getVisibility() == View.VISIBLE && title.getVisibility() == View.VISIBLE
                && gallery.getVisibility() == View.VISIBLE);
    }

    @Test
    public void timesShowMinutesAndTheTickEndsWhenTheControlsGo() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // A zone with a half-hour offset would show up in the minutes of any zone-adjusted time,
        // so "00:00" proves the times are formatted without it.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata")); // UTC+5:30
        try {
            File a = video("a.mp4");
            MediaActivity player = openFromAlbum(MediaActivity.class, "a.mp4");
            // The shadow player reports 125000 ms for this path, which is 2 min 5 s and so "02:05"
            // as the total.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(a.getPath()), new ShadowMediaPlayer.MediaInfo(125000, 0));
            MediaPlayer mp = new MediaPlayer();
            mp.setDataSource(a.getPath());
            mp.prepare();
            VideoView video = player.findViewById(R.id.videoview);
            // Calling the VideoView's prepared listener by hand is what fills in the current and
            // total times.
            shadowOf(video).getOnPreparedListener().onPrepared(mp);
            idle();
            TextView current = player.findViewById(R.id.current);
            assertEquals("00:00 02:05", current.getText() + " "
                    + ((TextView) player.findViewById(R.id.total)).getText());

            // Detached, the controls no longer follow the position every 200 ms.
            View controls = player.findViewById(R.id.controlView);
            ((ViewGroup) controls.getParent()).removeView(controls);
            // With the controls detached, seeking to 7000 ms would otherwise tick the current time
            // to "00:07"; it stays "00:00", so the position updates end once the controls are
            // gone.
            video.seekTo(7000);
            idle();
            assertEquals("00:00", current.getText().toString());
        } finally {
            // The default zone is process-wide, so it is restored even if an assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void deleteMovesOnAndClosesAfterTheLast() throws Exception {
        video("a.mp4");
        video("b.mp4");
        MediaActivity player = openFromAlbum(MediaActivity.class, "a.mp4");
        D3Gallery gallery = player.findViewById(R.id.gallerys);
        // The names are captured before deleting so the deleted and remaining files can be found
        // afterwards.
        List<String> names = names(gallery.getAdapter());
        gallery.setSelection(1);
        idle();

        player.findViewById(R.id.iv_delete).performClick();
        idle();
        assertFalse(new File(Configuration.PATH_VIDEO, names.get(1)).exists());
        File first = new File(Configuration.PATH_VIDEO, names.get(0));
        // After deleting the selected second file, the player moves to the one that remains.
        assertEquals(first.getPath() + " " + first.getName(), playing(player));
        assertEquals(player.getString(R.string.delete), ShadowToast.getTextOfLatestToast());
        assertFalse(player.isFinishing());
        player.findViewById(R.id.iv_delete).performClick();
        // Deleting the last file closes the player and removes that file too.
        assertTrue(player.isFinishing());
        assertFalse(first.exists());
    }

    @Test
    public void saveAndShareTheShownVideo() throws Exception {
        video("a.mp4");
        File b = video("b.mp4");
        MediaActivity player = openFromAlbum(MediaActivity.class, "b.mp4");

        player.findViewById(R.id.iv_save).performClick();
        // Saving twice still yields exactly one entry for b.mp4 under Movies, with its byte size,
        // and none for a.mp4, so only the shown video is saved.
        player.findViewById(R.id.iv_save).performClick();
        assertEquals("Movies, " + b.length() + ";", mediaStore(player, false, "b.mp4"));
        assertEquals("", mediaStore(player, false, "a.mp4"));
        assertEquals(player.getString(R.string.success), ShadowToast.getTextOfLatestToast());

        player.findViewById(R.id.iv_share).performClick();
        assertShared(player, b, "video/*");
    }
}
