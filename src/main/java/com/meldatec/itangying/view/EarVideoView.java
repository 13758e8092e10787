/*
 * Builds its content from the layout resource named ipcamvideoview: two SurfaceViews for video and
 * a status image that starts hidden. It also loads a pause bitmap and three loading bitmaps. The
 * constructor gives most fields a starting value, and onTouch passes every event on, so the view
 * consumes no touches itself.
 */
package com.meldatec.itangying.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class EarVideoView extends LinearLayout implements View.OnTouchListener {
    private ImageView m_imageview_status;
    private SurfaceView m_surfaceview_video;
    private SurfaceView m_surfaceview_video_hard;
    private int m_codec_height;
    private int m_codec_width;
    private MediaCodec m_decoder;
    private float m_degree;
    private Rect m_dest_rect;
    private boolean m_hard_decode;
    private int m_image_height;
    private int m_image_width;
    private ArrayList<Integer> m_in_buffer_index_list;
    int m_ir_disp_mode;
    private boolean m_keep_image_radio;
    private double m_last_angle;
    private PointF m_last_point;
    float m_max_temp;
    float m_min_temp;
    private boolean m_mirror;
    private Path m_path;
    private Bitmap m_pausing_logo;
    private float m_start_distance;
    private PointF m_start_point;
    private long m_start_tick;
    private int m_surface_height;
    private SurfaceHolder m_surface_holder;
    private SurfaceHolder m_surface_holder_hard;
    private int m_surface_width;
    private int m_type;
    private float m_zoom;
    private Bitmap[] m_buffing_logo;
    private int m_buffing_logo_offset;

    /**
     * This is the only constructor, so the view can only be created with an AttributeSet, as
     * during XML inflation.
     */
    public EarVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starting values: sizes and counters 0, no decoder, no path and no pause logo yet, m_zoom
        // 1.0, m_keep_image_radio true, m_min_temp 0, m_max_temp 60 and m_ir_disp_mode 0.
        m_codec_height = 0;
        m_codec_width = 0;
        m_decoder = null;
        m_degree = 0.0F;
        m_dest_rect = new Rect();
        m_hard_decode = false;
        m_image_height = 0;
        m_image_width = 0;
        m_in_buffer_index_list = new ArrayList<>();
        m_ir_disp_mode = 0;
        m_keep_image_radio = true;
        m_last_angle = 0.0D;
        m_last_point = new PointF();
        m_max_temp = 60.0F;
        m_min_temp = 0.0F;
        m_mirror = false;
        m_path = null;
        m_pausing_logo = null;
        m_start_distance = 0.0F;
        m_start_point = new PointF();
        m_surface_height = 0;
        m_surface_holder = null;
        m_surface_holder_hard = null;
        m_surface_width = 0;
        m_type = 0;
        m_zoom = 1.0F;
        m_buffing_logo = null;
        m_buffing_logo_offset = 0;
        // Resources are looked up by name with getIdentifier under the app's own package, so the
        // layout, ids and drawables must exist under these exact names; a missing one yields id 0.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        String pkgName = context.getPackageName();
        // Inflating with this as the root attaches the layout's views to this LinearLayout, which
        // lets findViewById below find them.
        inflater.inflate(getResources().getIdentifier("ipcamvideoview", "layout", pkgName), this);
        m_surfaceview_video = ((SurfaceView) findViewById(getResources().getIdentifier("video", "id", pkgName)));
        m_surface_holder = m_surfaceview_video.getHolder();
        // Both surfaces request RGBA_8888, 32 bits per pixel.
        m_surface_holder.setFormat(PixelFormat.RGBA_8888);
        m_surfaceview_video_hard = ((SurfaceView) findViewById(getResources().getIdentifier("video_hard", "id", pkgName)));
        m_surface_holder_hard = m_surfaceview_video_hard.getHolder();
        m_surface_holder_hard.setFormat(PixelFormat.RGBA_8888);
        setOnTouchListener(this);
        // The status view is the package's own ImageView type, not android.widget.ImageView, and
        // it starts INVISIBLE.
        m_imageview_status = ((ImageView) findViewById(getResources().getIdentifier("status", "id", pkgName)));
        m_imageview_status.setVisibility(View.INVISIBLE);
        int resid = getResources().getIdentifier("start_play", "drawable", pkgName);
        m_pausing_logo = BitmapFactory.decodeResource(getResources(), resid);
        // The frames named loading_step1 to loading_step3 fill m_buffing_logo in order;
        // decodeResource returns null for an id it cannot decode.
        m_buffing_logo = new Bitmap[3];
        resid = getResources().getIdentifier("loading_step1", "drawable", pkgName);
        m_buffing_logo[0] = BitmapFactory.decodeResource(getResources(), resid);
        resid = getResources().getIdentifier("loading_step2", "drawable", pkgName);
        m_buffing_logo[1] = BitmapFactory.decodeResource(getResources(), resid);
        resid = getResources().getIdentifier("loading_step3", "drawable", pkgName);
        m_buffing_logo[2] = BitmapFactory.decodeResource(getResources(), resid);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves each event unconsumed, so the view's normal touch handling still
        // runs.
        return false;
    }
}
