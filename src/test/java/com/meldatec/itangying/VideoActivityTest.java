package com.meldatec.itangying;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.meldatec.itangying.mytcpsocket.MyEarMsgClient;
import com.meldatec.itangying.mytcpsocket.MyEarVideoClient;
import com.meldatec.itangying.mytcpsocket.PlayState;
import com.meldatec.itangying.tools.Configuration;

import device.EarCameraStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.BooleanSupplier;

/**
 * Live video, photo and recording on VideoActivity, with the camera stand-in streaming on
 * loopback and a pass-through H.264 encoder registered with Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
    /**
     * Bytes in one 640 by 480 NV12 frame: 307200 of luma plus 153600 of chroma, 460800 in all.
     */
    private static final int NV12 = 640 * 480 * 3 / 2;

    private final EarCameraStandIn device = new EarCameraStandIn("earpick_001", "1.0.0", 80);
    private ActivityController<VideoActivity> controller;
    private VideoActivity activity;
    /**
     * Set once a test has paused and stopped the screen itself, so tearDown does not repeat those
     * steps.
     */
    private boolean stopped;

    @Before
    public void setUp() {
        Configuration.SERVER_IP = "127.0.0.1";
        // Input and output buffers are one frame each and the encoder copies input to output, so
        // every encoded sample is exactly NV12 bytes.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(NV12, NV12, (in, out) -> out.put(in)));
        // Removes files left by earlier tests, since saved-file counts are asserted.
        for (String dir : new String[]{Configuration.PATH_IMAGE, Configuration.PATH_VIDEO}) {
            for (File f : files(dir, "")) {
                f.delete();
            }
        }
        // PlayState is shared across tests, so mirror mode is reset here.
        PlayState.getInstance().setMirror(false);
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            if (!stopped) {
                controller.pause().stop();
            }
            controller.destroy();
            // Waits for the video task to end so the next test's open() sees its own task start.
            waitFor(() -> !MyEarVideoClient.getInstance().getVideoTaskExist());
        }
        device.stop();
        ShadowMediaCodec.clearCodecs();
    }

    private void open() throws Exception {
        controller = Robolectric.buildActivity(VideoActivity.class).setup();
        activity = controller.get();
        // Returns once the video task runs, or fails after about 10 s.
        waitFor(() -> MyEarVideoClient.getInstance().getVideoTaskExist());
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private int icon(int id) {
        // Reads back the drawable's resource id, so icon swaps compare against R.drawable values.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static File[] files(String dir, String suffix) {
        File[] f = new File(dir).listFiles((d, name) -> name.endsWith(suffix));
        // listFiles gives null when the folder is missing, taken here as no files.
        return f == null ? new File[0] : f;
    }

    /** Polls up to 10 s, running the main looper's posted work between checks. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 50 ms, about 10 s; the final assert fails the test if the
        // condition never held.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void framesReachTheMonitorUntilTheScreenStops() throws Exception {
        device.start();
        open();
        assertTrue(PlayState.getInstance().isPlaying());
        // The monitor holds frames as JPEG bytes; decoding one checks its size is 640 by 480.
        waitFor(() -> activity.monitor.jpegData() != null);
        byte[] jpeg = activity.monitor.jpegData();
        Bitmap frame = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(640, frame.getWidth());
        assertEquals(480, frame.getHeight());

        // Stopping the screen must end playback, the video task and the device's stream.
        controller.pause().stop();
        stopped = true;
        assertFalse(PlayState.getInstance().isPlaying());
        waitFor(() -> !MyEarVideoClient.getInstance().getVideoTaskExist());
        assertFalse(device.isStreaming());
    }

    @Test
    public void deviceButtonTakesAPhotoOrTogglesRecordingInVideoMode() throws Exception {
        device.start();
        open();
        waitFor(() -> activity.monitor.jpegData() != null);
        device.pressButton();
        // In photo mode a button press saves one JPEG and shows the success toast.
        waitFor(() -> files(Configuration.PATH_IMAGE, ".jpg").length == 1
                && ShadowToast.showedToast(activity.getString(R.string.success)));

        // Switches to video mode, where the same press toggles recording.
        click(R.id.select_option);
        device.pressButton();
        waitFor(() -> PlayState.getInstance().isRecording());
        device.pressButton();
        waitFor(() -> !PlayState.getInstance().isRecording());
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.takev_s)));
    }

    @Test
    public void lostDeviceClosesTheScreen() throws Exception {
        open();
        // What UdpClient reports when the device stops answering.
        MyEarMsgClient.getInstance().receivedata(null, 0, 0);
        // The screen finishes only after the posted work runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void toolbarButtons() throws Exception {
        open();
        click(R.id.mirror_btn);
        assertTrue(PlayState.getInstance().isMirror());
        click(R.id.mirror_btn);
        assertFalse(PlayState.getInstance().isMirror());

        assertEquals(R.drawable.pais, icon(R.id.img_middle));
        click(R.id.select_option);
        // Mode 1 is video mode: the middle and toggle icons both swap.
        assertEquals(1, activity.mode);
        assertEquals(R.drawable.pais_record, icon(R.id.img_middle));
        assertEquals(R.drawable.xji, icon(R.id.select_option));
        click(R.id.select_option);
        // A second tap returns to INITIAL_MODE and the first icons.
        assertEquals(VideoActivity.INITIAL_MODE, activity.mode);
        assertEquals(R.drawable.pais, icon(R.id.img_middle));
        assertEquals(R.drawable.shexianji, icon(R.id.select_option));

        click(R.id.img_right);
        // The first tap asks for landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        android.content.res.Configuration land = new android.content.res.Configuration(activity.getResources().getConfiguration());
        land.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        // Robolectric does not apply the requested orientation, so the change is delivered by
        // hand; the next tap then sees landscape and asks for portrait.
        activity.onConfigurationChanged(land);
        click(R.id.img_right);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void snapshotSavesTheLastFrameOncePerSecond() throws Exception {
        open();
        click(R.id.snapshot);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // With no device there is no frame, so a snapshot saves nothing and shows no success
        // toast.
        assertEquals(0, files(Configuration.PATH_IMAGE, "").length);
        assertFalse(ShadowToast.showedToast(activity.getString(R.string.success)));

        device.start();
        waitFor(() -> activity.monitor.jpegData() != null);
        // Stopping the stream freezes the monitor's last frame; the 500 ms pause lets frames in
        // flight land first.
        device.stop();
        Thread.sleep(500);
        byte[] last = activity.monitor.jpegData();

        // Two presses at the start of one second: the second finds the name taken.
        Thread.sleep(1000 - System.currentTimeMillis() % 1000);
        // The expected name uses the same yyyyMMddHHmmss pattern, taken just before the taps.
        String name = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
        click(R.id.snapshot);
        click(R.id.snapshot);
        // The second tap's failure toast ends in "2", while the first tap still showed success.
        waitFor(() -> ShadowToast.showedToast(activity.getString(R.string.takepfailed) + "2"));
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.success)));
        File[] saved = files(Configuration.PATH_IMAGE, "");
        assertEquals(1, saved.length);
        assertEquals(name, saved[0].getName());
        // The saved file holds the monitor's last JPEG bytes unchanged.
        assertArrayEquals(last, Files.readAllBytes(saved[0].toPath()));
    }

    @Test
    public void recordButtonRecordsFramesIntoAnMp4() throws Exception {
        device.start();
        open();
        waitFor(() -> activity.monitor.jpegData() != null);
        click(R.id.record_btn);
        assertTrue(PlayState.getInstance().isRecording());
        assertEquals(View.VISIBLE, activity.recordingTimerLayout.getVisibility());
        // The timer shows and starts at 00:00.
        assertEquals("00:00", activity.timerText.getText().toString());
        // Each encoded frame is one NV12 sample, written as is by Robolectric's muxer.
        waitFor(() -> files(Configuration.PATH_VIDEO, ".temp").length == 1
                && files(Configuration.PATH_VIDEO, ".temp")[0].length() >= 2 * NV12);
        String temp = files(Configuration.PATH_VIDEO, ".temp")[0].getName();
        // The temp name is 14 digits, the timestamp pattern, plus .temp.
        assertTrue(temp, temp.matches("\\d{14}\\.temp"));

        click(R.id.record_btn);
        assertFalse(PlayState.getInstance().isRecording());
        assertEquals(View.INVISIBLE, activity.recordingTimerLayout.getVisibility());
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.takev_s)));
        // Stopping renames the temp file to .mp4 with the same stem.
        File mp4 = new File(Configuration.PATH_VIDEO, temp.replace(".temp", ".mp4"));
        assertEquals(0, files(Configuration.PATH_VIDEO, ".temp").length);
        assertTrue(mp4.length() >= 2 * NV12);
        // A whole number of samples, e.g. three frames give 1382400 bytes.
        assertEquals(0, mp4.length() % NV12);

        // Leaving the screen while recording stops the recording too.
        click(R.id.record_btn);
        waitFor(() -> files(Configuration.PATH_VIDEO, ".temp").length == 1);
        // Pausing alone ends the recording, and no temp file remains.
        controller.pause();
        assertFalse(PlayState.getInstance().isRecording());
        assertEquals(0, files(Configuration.PATH_VIDEO, ".temp").length);
    }

    @Test
    public void recordingWithoutItsFolderSaysSoAndShowsNoTimer() throws Exception {
        open();
        // A plain file at Configuration.PATH makes creating the video folder under it fail.
        File mdk = new File(Configuration.PATH);
        for (File f : files(Configuration.PATH, "")) {
            f.delete();
        }
        mdk.delete();
        assertTrue(mdk.createNewFile()); // a file where the folders go
        try {
            click(R.id.record_btn);
            // The expected toast text ends with the video folder's path.
            assertTrue(ShadowToast.showedToast("创建目录失败： " + Configuration.PATH_VIDEO));
            assertFalse(PlayState.getInstance().isRecording());
            assertEquals(View.INVISIBLE, activity.recordingTimerLayout.getVisibility());
        } finally {
            // Removes the blocking file so later tests can create the folders again.
            mdk.delete();
        }
    }
}
