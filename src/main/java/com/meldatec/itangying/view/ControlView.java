/*
 * Overlays playback controls on a VideoView, with a title and a D3Gallery of videos. setPlayer
 * binds the views of the given group, loads the entry of Configuration.videos that matches the
 * path, and wires the listeners. Those listeners use the play button and the current and total
 * labels, which onAttachedToWindow finds. A Handler drives three messages: 1 refreshes the
 * position every 200 ms, 0 hides the controls and 2 shows them. Most user actions re-arm message 0
 * five seconds ahead, so the controls hide after five seconds without input.
 */
package com.meldatec.itangying.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.meldatec.itangying.R;
import com.meldatec.itangying.mytcpsocket.L;
import com.meldatec.itangying.tools.Configuration;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class ControlView extends LinearLayout {

    private VideoView player;
    private SeekBar progressBar;
    private TextView title;
    private boolean mSeeking;
    private Activity activity;
    private D3Gallery gallery;
    /**
     * True while the gallery takes part in hiding and showing; onConfigurationChanged sets it.
     */
    private boolean portrait = true;
    /**
     * After setPlayer this is the same list object as Configuration.videos, and gallery positions
     * index into it.
     */
    private List<Object> datas = new ArrayList<Object>();
    /**
     * Index in datas of the video now loaded.
     */
    private int currentPosition;

    /**
     * Returns the index of the first entry of Configuration.videos whose path equals filedir, or 0
     * when none does. For example, with paths a, b, c, "b" gives 1 and "x" gives 0. Every entry
     * must be a GridView.Filez, or the cast throws.
     */
    public int getIndex(String filedir) {
        int i = -1;
        for (Object objt : Configuration.videos) {
            i++;
            GridView.Filez fz = (GridView.Filez) objt;
            if (fz.path.equals(filedir)) {
                return i;
            }
        }
        return 0;
    }

    private android.widget.ImageView play;
    private TextView current;
    private TextView total;
    /**
     * True after completion or an error, and false again once a video is prepared; while true, the
     * play button calls resume instead of pausing or starting.
     */
    private boolean finished;
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (what == 1) {
                // Removing pending ticks first keeps a single 200 ms chain alive however often
                // message 1 is sent. For example, at position 65000 the label shows "01:05" and
                // the bar moves to 65000 out of the duration set in onPrepared.
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 200);
                int position = player.getCurrentPosition();
                current.setText(formater.format(position));
                progressBar.setProgress(position);
            } else if (what == 0) {
                handler.removeMessages(0);
                // Message 0 hides this bar and the title; the gallery is hidden only in portrait,
                // because landscape has already set it GONE.
                setVisibility(View.INVISIBLE);
                title.setVisibility(View.INVISIBLE);
                if (portrait) {
                    gallery.setVisibility(View.INVISIBLE);
                }
            } else if (what == 2) {
                handler.removeMessages(2);
                // Message 2 reverses message 0 but schedules no hide, so the controls stay up
                // until another action re-arms it.
                setVisibility(View.VISIBLE);
                title.setVisibility(View.VISIBLE);
                if (portrait) {
                    gallery.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        L.d("md", "onConfigurationChanged 111 onDestroy onAttachedToWindow:::" + portrait);
        super.onAttachedToWindow();
        play = (android.widget.ImageView) findViewById(R.id.play);
        current = (TextView) findViewById(R.id.current);
        total = (TextView) findViewById(R.id.total);
        progressBar = (SeekBar) findViewById(R.id.progressBar);
        play.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // After completion or an error the button calls resume rather than toggling.
                if (finished) {
                    player.resume();
                } else {
                    if (player.isPlaying()) {
                        // Pausing shows the controls and cancels the pending hide, so they stay
                        // visible while paused; starting re-arms the five-second hide.
                        player.pause();
                        play.setImageResource(R.drawable.ic_pause);
                        handler.sendEmptyMessage(2);
                        handler.removeMessages(0);
                    } else {
                        player.start();
                        play.setImageResource(R.drawable.ic_play);
                        handler.sendEmptyMessageDelayed(0, 5000);
                    }
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape sets FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS and hides the
        // gallery. Portrait clears both and shows it again. The portrait field records which
        // case applies for the hide and show paths.
        if (newConfig.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
            portrait = false;
            gallery.setVisibility(View.GONE);
            WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            activity.getWindow().setAttributes(attrs);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            portrait = true;
            gallery.setVisibility(View.VISIBLE);
            WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().setAttributes(attrs);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 5000);

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends the 200 ms tick and the pending hide/show, so they no longer hold this view and its
        // activity. onPrepared starts the tick again when a video opens.
        handler.removeCallbacksAndMessages(null);
        player.stopPlayback();
        player.suspend();
    }

    @SuppressLint("SimpleDateFormat")
    public ControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Field initializers run right after super(), so formater already exists here.
        formater.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Formats a millisecond count as minutes and seconds, e.g. 125000 shows "02:05". Hours are not
     * shown, so 3725000 also shows "02:05". It formats in UTC, so no time zone offset is added.
     */
    private final SimpleDateFormat formater = new SimpleDateFormat("mm:ss");

    public void setPlayer(final ViewGroup group, String data) {
        // The group must hold views with ids gallerys, title and videoview, and its context must
        // be an Activity.
        this.activity = (Activity) group.getContext();
        gallery = (D3Gallery) group.findViewById(R.id.gallerys);
        // Gallery cells created from now on are 300 by 200 pixels.
        gallery.setViewSize(300, 200);
        gallery.updateView(data, Configuration.videos);
        title = (TextView) group.findViewById(R.id.title);
        player = (VideoView) group.findViewById(R.id.videoview);
        progressBar = (SeekBar) findViewById(R.id.progressBar);
        // datas shares Configuration.videos, so the gallery, getIndex and this view all index the
        // same list.
        datas = Configuration.videos;
        currentPosition = getIndex(data);
        GridView.Filez fz = (GridView.Filez) datas.get(currentPosition);
        title.setText(fz.name);
        // Setting the path starts preparation; onPrepared below then starts playback.
        player.setVideoPath(data);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finished = true;
                handler.removeMessages(1);
                int duration = mp.getDuration();
                // Adding 500 past the duration pushes the bar to its end, since a SeekBar clamps
                // progress to its max.
                progressBar.setProgress(duration + 500);
                current.setText(formater.format(duration));
                play.setImageResource(R.drawable.ic_pause);
                // The tick is stopped, and the controls are shown with no hide pending.
                handler.sendEmptyMessage(2);
            }
        });
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                finished = false;
                int duration = mp.getDuration();
                // The bar's range is the duration in milliseconds, so a progress value is also a
                // seek position.
                progressBar.setMax(duration);
                total.setText(formater.format(duration));
                player.start();
                play.setImageResource(R.drawable.ic_play);
                // Starts the 200 ms tick and arms the first five-second hide.
                handler.sendEmptyMessage(1);
                handler.sendEmptyMessageDelayed(0, 5000);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                finished = true;
                Toast.makeText(getContext(), "error", Toast.LENGTH_SHORT).show();
                play.setImageResource(R.drawable.ic_pause);
                handler.removeMessages(2);
                // Returning true tells VideoView the error is handled, so it shows no alert of its
                // own.
                return true;
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {

            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // Every info event is reported as handled and otherwise ignored.
                return true;
            }
        });
        gallery.setOnItemListener(new D3Gallery.OnItemListener() {

            @Override
            public void onItemSelected(String name, Drawable drawable, File f, int position) {
                // Picking a gallery item re-arms the hide, sets the title and loads the chosen
                // path; onPrepared then plays it.
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, 5000);
                currentPosition = position;
                GridView.Filez fz = (GridView.Filez) datas.get(currentPosition);
                title.setText(fz.name);
                player.setVideoPath(fz.path);
            }
        });
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mSeeking = false;
                // Releasing the bar re-arms the hide, while touching it (below) cancels the hide
                // so the controls stay up during a drag.
                handler.sendEmptyMessageDelayed(0, 5000);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mSeeking = true;
                handler.removeMessages(0);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                L.d("md", "surfaceDestroyed  onProgressChanged::::" + fromUser + "    " + progress);
                if (!fromUser)
                    // we're not interested in other updates
                    return;
                if (player == null)
                    return;
                // The tick is stopped around seekTo and restarted at once, so the label and bar
                // refresh from the new position right away.
                handler.removeMessages(1);
                player.seekTo(progress);
                handler.sendEmptyMessage(1);
            }
        });
        group.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap on the group toggles the controls; showing them arms a five-second hide,
                // while hiding them leaves any pending message in place.
                if (getVisibility() == View.VISIBLE) {
                    setVisibility(View.INVISIBLE);
                    title.setVisibility(View.INVISIBLE);
                    if (portrait) {
                        gallery.setVisibility(View.INVISIBLE);
                    }
                } else {
                    setVisibility(View.VISIBLE);
                    title.setVisibility(View.VISIBLE);
                    if (portrait) {
                        gallery.setVisibility(View.VISIBLE);
                    }
                    handler.sendEmptyMessageDelayed(0, 5000);
                }
            }
        });
        // Applies the layout for the current orientation, shows the controls and arms the first
        // hide before any video is prepared.
        onConfigurationChanged(activity.getResources().getConfiguration());
    }

    public ControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ControlView(Context context) {
        this(context, null);
    }
}
