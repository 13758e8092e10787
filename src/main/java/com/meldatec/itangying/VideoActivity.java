/*
 * Shows the device's live video in a Monitor view and lets the user take snapshots, record, mirror
 * the picture, rotate the screen and open the album. onCreate registers with MyEarVideoClient for
 * play states and with MyEarMsgClient for messages, binds the buttons and makes the monitor
 * square. onDestroy undoes those registrations and clears MainActivity.suppressVideo. onResume
 * attaches the monitor and connects; onStop detaches and disconnects; onPause stops any running
 * recording. refreshUi redraws the icons from mode, orientation and the recording state.
 */
package com.meldatec.itangying;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meldatec.itangying.mytcpsocket.AVFrame;
import com.meldatec.itangying.mytcpsocket.IOMsgListsener;
import com.meldatec.itangying.mytcpsocket.IPlayStateCallback;
import com.meldatec.itangying.mytcpsocket.L;
import com.meldatec.itangying.mytcpsocket.Monitor;
import com.meldatec.itangying.mytcpsocket.MyEarMsgClient;
import com.meldatec.itangying.mytcpsocket.MyEarVideoClient;
import com.meldatec.itangying.mytcpsocket.PlayState;
import com.meldatec.itangying.tools.NetWorkReference;
import com.meldatec.itangying.utils.BrightnessUtil;
import com.meldatec.itangying.utils.ScreenUtils;

import app.devicesetup.VideoActionRunnable;
import app.devicesetup.VideoFinishHandler;

/**
 * onCreate goes through setupWindow rather than calling super.onCreate, and the annotation
 * silences that lint warning.
 */
@SuppressLint("MissingSuperCall")
public class VideoActivity extends CheckPermission implements View.OnClickListener, NetWorkReference.StatusInterface, IPlayStateCallback, IOMsgListsener, Monitor.IPlayListener {

    /**
     * Values of mode: INITIAL_MODE makes the middle button take a photo, and TAKING_VIDEO_MODE
     * makes it record video.
     */
    public static final int INITIAL_MODE = 0;
    private final static int TAKING_VIDEO_MODE = 1;

    public Monitor monitor;

    public LinearLayout recordingTimerLayout;

    public TextView timerText;

    public ImageView rightRotateButton;

    public View closeButton;

    public View playbackButton;

    public LinearLayout allToolsLayout;

    public LinearLayout leftToolbar;
    public ImageView toolbarToggleButton;
    public ImageView selectOptionButton;
    public ImageView middleButton;
    public ImageView mirrorButton;
    public ImageView photoButton;
    public ImageView snapshotButton;
    public ImageView recordButton;


    public int mode = INITIAL_MODE;

    /**
     * The last Configuration orientation seen. onConfigurationChanged sets it, and refreshUi,
     * rotate and the back handling read it.
     */
    public int orientation;

    /**
     * Keeps the last photo or video action so that onActivityResult can rerun it after all-files
     * access is granted. It is cleared in onDestroy.
     */
    public Runnable pendingAction = null;

    /**
     * Built as the activity is constructed, so its messages are handled by VideoFinishHandler on
     * the main thread. onDestroy drops any that are still pending.
     */
    public final Handler uiHandler = new Handler(new VideoFinishHandler(this));

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setupWindow(savedInstanceState, false);

        // Set for this screen's lifetime and reset in onDestroy.
        MainActivity.suppressVideo = true;
        setContentView(R.layout.activity_video);

        MyEarVideoClient.getInstance().registerPlayStateListener(this);
        MyEarMsgClient.getInstance().addIoMsgListsener(this);

        recordingTimerLayout = findViewById(R.id.ll_recodingtimer);
        timerText = findViewById(R.id.tv_timer);

        rightRotateButton = findViewById(R.id.img_right);
        closeButton = findViewById(R.id.close);

        playbackButton = findViewById(R.id.playback);
        monitor = findViewById(R.id.video_view);
        toolbarToggleButton = findViewById(R.id.img_left);
        selectOptionButton = findViewById(R.id.select_option);

        leftToolbar = findViewById(R.id.ll_left_ver_toolbar);
        middleButton = findViewById(R.id.img_middle);
        mirrorButton = findViewById(R.id.mirror_btn);
        photoButton = findViewById(R.id.photo_btn);
        snapshotButton = findViewById(R.id.snapshot);
        recordButton = findViewById(R.id.record_btn);

        allToolsLayout = findViewById(R.id.ll_all_tools);

        monitor.playListener = this;
        monitor.setZOrderMediaOverlay(true);

        // Applies the starting orientation once, because onConfigurationChanged fires only for
        // later changes.
        onConfigurationChanged(this.getResources().getConfiguration());

        NetWorkReference.getInstance(this).setOnStatusInterface(this);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) monitor
                .getLayoutParams();

        // Makes the monitor square: both sides are element 3 of Configuration.getWides minus 30
        // dp.
        lp.width = lp.height = com.meldatec.itangying.tools.Configuration.getWides(this)[3] - ScreenUtils.dip2px(this,30);
        L.d( "VideoActivity","lp.width:"+com.meldatec.itangying.tools.Configuration.getWides(this)[3]);
        monitor.setLayoutParams(lp);

        closeButton.setOnClickListener(this);
        rightRotateButton.setOnClickListener(this);
        playbackButton.setOnClickListener(this);
        toolbarToggleButton.setOnClickListener(this);
        selectOptionButton.setOnClickListener(this);
        middleButton.setOnClickListener(this);
        mirrorButton.setOnClickListener(this);
        photoButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        snapshotButton.setOnClickListener(this);

        BrightnessUtil.SetSystemLight(204, VideoActivity.this);
    }

    /**
     * In portrait, the toggle and option buttons show icons for the current and the other mode. In
     * landscape their icons are left as they are, and the whole tool layout is hidden.
     */
    public final void refreshUi() {
        if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
            if (mode != TAKING_VIDEO_MODE) {
                toolbarToggleButton.setImageResource(R.drawable.xji);
            } else {
                toolbarToggleButton.setImageResource(R.drawable.shexianji);
            }
            toolbarToggleButton.setBackgroundResource(R.drawable.xj002);
        }

        // The middle icon shows photo in INITIAL_MODE. In video mode it shows recording or
        // ready-to-record, depending on PlayState.
        if (mode == INITIAL_MODE) {
            middleButton.setImageResource(R.drawable.pais);
        } else if (PlayState.getInstance().isRecording()) {
            middleButton.setImageResource(R.drawable.pais_recording);
        } else {
            middleButton.setImageResource(R.drawable.pais_record);
        }

        if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
            rightRotateButton.setImageResource(R.drawable.hengs);
            rightRotateButton.setBackgroundResource(R.drawable.xj002);
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) monitor
                .getLayoutParams();
        // On every call the monitor is re-centred vertically, and any BELOW rule or top margin is
        // cleared.
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.topMargin = 0;
        lp.removeRule(RelativeLayout.BELOW);
        monitor.setLayoutParams(lp);

        if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
            if (mode == INITIAL_MODE) {
                selectOptionButton.setImageResource(R.drawable.shexianji);
            } else {
                selectOptionButton.setImageResource(R.drawable.xji);
            }
        }

        // 横屏模式下，工具栏隐藏
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            allToolsLayout.setVisibility(View.GONE);
        } else {
            allToolsLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public final void onStart() {
        super.onStart();
        L.d("video", "onStart");

    }

    @Override
    public final void onResume() {
        super.onResume();
        L.d("VideoActivity", "surfaceDestroyed  onResume::::");
        refreshUi();
        // attach pairs with deattach in onStop. The video client connects only if it is not
        // already connected.
        monitor.attach();
        if (MyEarVideoClient.getInstance().isConnected() == false) {
            MyEarVideoClient.getInstance().connect();
        }
    }

    @Override
    public final void onStop() {
        super.onStop();

        monitor.deattach();
        MyEarVideoClient.getInstance().disconnect();

        L.d("video", "onstop");
    }

    public void rotate(View view) {
        // Maps the Configuration orientation to a requested screen orientation one lower. Portrait
        // (1) requests 0, which is landscape; landscape (2) requests 1, which is portrait.
        this.setRequestedOrientation(orientation - 1);
    }

    public void imageleft(View view) {
        PlayState.getInstance().setMirror(false);
    }

    public void imageright(View view) {
        PlayState.getInstance().setMirror(true);
    }

    /**
     * 拍照
     */
    public void takePhoto(View view) {
        // Action code 1 is the photo action and 0 the video action. Both run at once and stay in
        // pendingAction.
        pendingAction = new VideoActionRunnable(VideoActivity.this, 1);
        pendingAction.run();
    }

    public void takeVideo(View view) {
        pendingAction = new VideoActionRunnable(VideoActivity.this, 0);
        pendingAction.run();
    }

    @Override
    public final void onDisconected() {
        // Disconnection is passed on as message 1 to VideoFinishHandler.
        uiHandler.sendEmptyMessage(1);
    }

    @Override
    public final void onBackPressed() {
        // In landscape, back rotates to portrait instead of leaving the screen.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

            rotate(this.monitor);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // An active recording is stopped when the screen pauses, and the user is told.
        if (PlayState.getInstance().isRecording()) {
            stopRecording();
            Toast.makeText(this, R.string.takev_s, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        L.d("VideoActivity", "surfaceDestroyed  onDestroy::::");
        uiHandler.removeCallbacksAndMessages(null);
        MainActivity.suppressVideo = false;
        MyEarVideoClient.getInstance().unregisterPlayStateListener(this);
        MyEarMsgClient.getInstance().removeIoMsgListsener(this);
        pendingAction = null;
    }

    @Override
    public final void onStatus(boolean status) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.playback) {
            leftToolbar.setVisibility(View.INVISIBLE);
            photo(v);
        } else if (v.getId() == R.id.close) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                rotate(v);
            } else {
                close(v);
            }
        } else if (v.getId() == R.id.image) {
            imageright(v);

        } else if (v.getId() == R.id.img_right) {
            rotate(v);
        } else if (v.getId() == R.id.img_left) {
            if (leftToolbar.getVisibility() == View.VISIBLE) {
                leftToolbar.setVisibility(View.INVISIBLE);

            } else {
                leftToolbar.setVisibility(View.VISIBLE);

            }
        } else if (v.getId() == R.id.select_option) {
            // select_option flips mode between the two values and hides the left toolbar.
            if (mode == INITIAL_MODE) {
                mode = TAKING_VIDEO_MODE;
            } else {
                mode = INITIAL_MODE;
            }
            leftToolbar.setVisibility(View.INVISIBLE);
        } else if (v.getId() == R.id.img_middle) {
            if (mode == TAKING_VIDEO_MODE) {
                takeVideo(v);
            } else {
                takePhoto(v);
            }
        } else if (v.getId() == R.id.mirror_btn) {
            // Mirror flips the current PlayState mirror flag.
            PlayState.getInstance().setMirror(!PlayState.getInstance().isMirror());
        } else if (v.getId() == R.id.photo_btn) {
            photo(v);
        } else if (v.getId() == R.id.record_btn) {
            takeVideo(v);
        } else if (v.getId() == R.id.snapshot) {
            takePhoto(v);
        }

        // Every click ends with refreshUi, so the icons follow the new mode, the recording state
        // and the toolbar.
        refreshUi();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        orientation = newConfig.orientation;
        refreshUi();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the all-files access settings screen returns with request code 256
        if (requestCode == 256 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                // Reruns the action that led to the permission request, if there is one.
                if (pendingAction != null) {
                    pendingAction.run();
                }
            } else {
                Toast.makeText(this, getString(R.string.str_get_permission_failed), Toast.LENGTH_SHORT).show();
            }
        }

    }

    public final synchronized void stopRecording() {

        // Hides the timer, stops recording in the video client and clears PlayState's recording
        // flag.
        recordingTimerLayout.setVisibility(View.INVISIBLE);
        MyEarVideoClient.getInstance().stopRecording();
        PlayState.getInstance().setRecording(false);
    }

    @Override
    public final void callbackState(int status, int deviceError, int hardwareError,
                              long value) {
        // The condition comes down to status == PLAY_STATE_RECORD_ING. The timer is a view, so it
        // is shown through runOnUiThread.
        if (status != PLAY_STATE_RECORDING_START && status != PLAY_STATE_RECORDING_END && status == PLAY_STATE_RECORD_ING) {
            runOnUiThread(() -> recordingTimerLayout.setVisibility(View.VISIBLE));
        }
    }

    @Override
    public final void callbackPlayUTC(long utc) {
    }

    @Override
    public final void onReceivedBatteryTimeLeft(int time) {

    }

    @Override
    public final void onReceivedBatteryInfo(String battery) {

    }

    @Override
    public final void onReceivedDevicedInfo(String info) {

    }

    @Override
    public final void onConnected() {
    }

    @Override
    public final void onConnectFailed() {
        // A failed connection runs VideoActionRunnable code 2 on the UI thread.
        runOnUiThread(new VideoActionRunnable(this, 2));
    }

    @Override
    public final void onSnapshot(AVFrame snapshot) {
        // A snapshot frame runs VideoActionRunnable code 3 on the UI thread; the frame itself is
        // not passed on.
        runOnUiThread(new VideoActionRunnable(this, 3));
    }
}
