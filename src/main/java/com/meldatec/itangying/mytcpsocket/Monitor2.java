/*
 * Shows the latest video frame from the shared video client in an ImageView with rounded corners.
 * After attach() registers the view, each frame delivered to receiveFrameDataObj becomes the
 * latest frame, goes to playListener when its snap flag is 1, and is passed to show(), which
 * decodes, mirrors and rotates it and posts setImageBitmap to the main thread. surfaceChanged and
 * receiveFrameDataObj both rewrite the shared canvas rectangle, its edge fields and the midpoints.
 * ThreadRender is a second drawing path that paints the latest frame onto a SurfaceHolder canvas
 * in a loop until stopThread() ends it.
 */
package com.meldatec.itangying.mytcpsocket;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Outline;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import com.meldatec.itangying.tools.Configuration;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import executor.MainThreadExecutor;
import executor.TaskExecutorHolder;

@SuppressLint("NewApi")
public class Monitor2 extends ImageView implements IYUVCallback, View.OnTouchListener, GestureDetector.OnGestureListener {


    /**
     * Touch modes for mPinchedMode: no gesture, one-finger drag, or two-finger pinch zoom.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    private int mPinchedMode = NONE;
    private PointF mStartPoint = new PointF();
    private PointF mMidPoint = new PointF();
    private PointF mMidPointForCanvas = new PointF();
    private float mOrigDist = 0f;
    private float mCurrentScale = 1;  //变倍之后的值
    private static final float DEFAULT_MAX_ZOOM_SCALE = 2;
    /**
     * Upper zoom bound, starting at 2x and replaced by setMaxZoom.
     */
    private float mCurrentMaxScale = DEFAULT_MAX_ZOOM_SCALE;   // 最大放大值

    private double mLastAngle;

    private SurfaceHolder mSurHolder = null;

    // 全屏展示
    private Rect mRectCanvas = new Rect();
    private Rect mRectMonitor = new Rect();
    // 保存最新的一帧视频数据
    private AVFrame mLastFrameObj;
    // 保存最新一帧视频数据时间戳
    private long mLastTimestamp;

    private Lock mLastFrameLock = new ReentrantLock();

    // 当前视频帧视频分辨率
    private int mCurVideoWidth = 0;
    private int mCurVideoHeight = 0;

    /**
     * Copies of mRectCanvas edges, refreshed each time the rectangle is recomputed so the
     * midpoints are derived from the same values.
     */
    private int vLeft, vTop, vRight, vBottom;

    private long mLastZoomTime;

    Runnable dispatchTouchRunnable;

    /**
     * The view is its own touch listener, and it clips to a rounded outline whose radius is half
     * of entry 3 of Configuration.getWides.
     */
    public Monitor2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
        setLongClickable(true);
        setSurfaceViewCorner(Configuration.getWides(getContext())[3] / 2);
    }

    private OnTouchListener getOnTouchListener() {
        return onTouchListener;
    }

    /**
     * External listener that receives MotionEvents forwarded through handler; it may be null, in
     * which case messages are dropped.
     */
    private OnTouchListener onTouchListener;

    public void setTouchListener(OnTouchListener listener) {
        this.onTouchListener = listener;
    }
    /**
     * The Handler uses the looper of the thread that builds the view; each message's obj must be a
     * MotionEvent, and returning false leaves the message unhandled by this callback.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (getOnTouchListener() != null)
                getOnTouchListener().onTouch(Monitor2.this, (MotionEvent) msg.obj);
            return false;
        }
    });

    /**
     * Writes the box centre into midP in place, e.g. (0, 0, 1080, 810) gives (540, 405).
     */
    private void parseMidPoint(PointF midP, float left, float top, float right, float bottom) {
        midP.set((left + right) / 2, (top + bottom) / 2);
    }

    private GestureDetector mGestureDetector = new GestureDetector(this);
    private static final int FLING_MIN_DISTANCE = 100;
    private static final int FLING_MIN_VELOCITY = 0;
    private static final int PTZ_DELAY = 1500;
    private static final int PTZ_SPEED = 8;

    /**
     * The outline takes only the visible size and moves it to origin (0, 0), so the rounded clip
     * follows the view's own bounds wherever it sits on screen; setClipToOutline makes drawing
     * obey it.
     */
    private void setSurfaceViewCorner(final float radius) {
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                Rect rect = new Rect();
                view.getGlobalVisibleRect(rect);
                Rect selfRect = new Rect(0, 0, rect.right - rect.left, rect.bottom - rect.top);
                outline.setRoundRect(selfRect, radius);
            }
        });
        setClipToOutline(true);
    }

    /**
     * Distance between the first two pointers, e.g. (0, 0) and (3, 4) give 5; the event must carry
     * at least two pointers or getX(1) throws.
     */
    @SuppressLint("FloatMath")
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Frames then start arriving in receiveFrameDataObj; deattach stops them.
     */
    public void attach() {
        MyEarVideoClient.getInstance().registerYUVDataListener(this);
    }

    public void deattach() {
        MyEarVideoClient.getInstance().unregisterYUVDataListener(this);
    }

    @Override
    public void callbackYUVData(byte[] yuvData, int width, int height, int type) {

    }

    @Override
    public void receiveFrameDataObj(com.meldatec.itangying.mytcpsocket.AVFrame frameObj) {
        if (frameObj == null) return;
        // Snapshot frames reach playListener on the calling thread, before the frame is shown.
        if (frameObj.snap == 1) {
            if (playListener != null)
                playListener.onSnapshot(frameObj);
        }
        mLastFrameObj = frameObj;
        System.currentTimeMillis();
        // The video size is fixed at 640x480 on every frame; show() and surfaceChanged read these
        // values.
        mCurVideoWidth = 640;
        mCurVideoHeight = 480;
        // The canvas resets to the full monitor area with scale 1, so letterboxing from
        // surfaceChanged lasts only until the next frame.
        mRectCanvas.set(0, 0, mRectMonitor.right, mRectMonitor.bottom);
        vLeft = mRectCanvas.left;
        vTop = mRectCanvas.top;
        vRight = mRectCanvas.right;
        vBottom = mRectCanvas.bottom;
        mCurrentScale = 1.0f;
        parseMidPoint(mMidPoint, vLeft, vTop, vRight, vBottom);
        parseMidPoint(mMidPointForCanvas, vLeft, vTop, vRight, vBottom);
        show(frameObj);
    }

    @Override
    public void receiveFrameData(Bitmap bmp, double dAngle, long timestamp) {

    }

    /**
     * Returns the latest frame's data array, or null before any frame arrives.
     */
    public byte[] jpegData() {
        if (mLastFrameObj != null) {
            return mLastFrameObj.getFrmData();
        }
        return null;
    }

    public void setMaxZoom(float scale) {
        mCurrentMaxScale = scale;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * onSnapshot runs on whichever thread calls receiveFrameDataObj.
     */
    public interface IPlayListener {
        void onSnapshot(AVFrame aVFrame);
    }

    public IPlayListener playListener;

    private ThreadRender mThreadRender = null;

    /**
     * Drawing loop that repaints the latest frame about every 10 ms onto the SurfaceHolder canvas;
     * each pass draws black first, then the cropped frame.
     */
    public class ThreadRender extends Thread {
        private Object mWaitObjectForStopThread = new Object();
        private boolean mIsRunningThread = false;

        private ThreadRender() {
        }

        @Override
        public void run() {

            mIsRunningThread = true;

            while (mIsRunningThread) {
                long currentTime = System.currentTimeMillis();
                // A local copy keeps one frame for the whole pass even if receiveFrameDataObj
                // replaces the field meanwhile.
                AVFrame lastFrameObj = mLastFrameObj;
                if (lastFrameObj != null) {
                    Canvas canvas = null;
                    try {
                        currentTime = System.currentTimeMillis();
                        canvas = mSurHolder.lockCanvas();
                        if (canvas != null) {
                            canvas.drawColor(Color.BLACK);
                            Matrix rotMatrix = new Matrix();
                            rotMatrix.postRotate((float) mLastAngle);
                            Matrix matrix = new Matrix();
                            boolean isMirror = PlayState.getInstance().isMirror();
                            if (isMirror) matrix.postScale(-1, 1);
                            // Mirroring flips horizontally first, so the angle is negated to keep
                            // the same visual turn; the pivot is the video centre (320, 240).
                            matrix.postRotate((isMirror ? -1f : 1.0f) * (float) lastFrameObj.getRotateAngle(), mCurVideoWidth / 2, mCurVideoHeight / 2);
                            try {
                                long decodeStart = System.currentTimeMillis();
                                Bitmap mCurBmp = BitmapFactory.decodeByteArray(lastFrameObj.getFrmData(), 0, lastFrameObj.getFrmSize());
                                L.d("frame o", "" + (System.currentTimeMillis() - decodeStart));
                                currentTime = System.currentTimeMillis();
                                // An undecodable frame (null bitmap) or one smaller than 640x480
                                // makes this call throw, which the catch below logs, skipping the
                                // draw.
                                mCurBmp = Bitmap.createBitmap(mCurBmp, 0, 0, mCurVideoWidth, mCurVideoHeight, matrix, true);

                                // centered square crop with side height * height / width
                                int size = mCurVideoHeight * mCurVideoHeight / mCurVideoWidth;
                                // For an unrotated 640x480 result, size is 480 * 480 / 640 = 360,
                                // so x = 140 and y = 60 centre the square.
                                int x = (mCurBmp.getWidth() - size) / 2;
                                int y = (mCurBmp.getHeight() - size) / 2;

                                Rect srcRect = new Rect();
                                srcRect.set(x, y, x + size, y + size);
                                currentTime = System.currentTimeMillis();

                                // The square crop is scaled into mRectCanvas.
                                canvas.drawBitmap(mCurBmp, srcRect, mRectCanvas, null);

                            } catch (Exception x) {
                                x.printStackTrace();
                            }

                        }
                    } finally {
                        // Runs even when drawing threw, so the canvas is always posted and the
                        // holder is not left locked.
                        if (canvas != null)
                            mSurHolder.unlockCanvasAndPost(canvas);
                    }
                }
                try {
                    synchronized (mWaitObjectForStopThread) {
                        // The 10 ms pause between passes is cut short by stopThread's notify.
                        mWaitObjectForStopThread.wait(10);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }

            System.out.println("===ThreadRender exit===");
        }

        /**
         * Clearing the flag before notifying lets the loop exit after its current pass without
         * waiting out the pause.
         */
        public void stopThread() {
            mIsRunningThread = false;
            try {
                synchronized (mWaitObjectForStopThread) {
                    mWaitObjectForStopThread.notify();
                }
            } catch (Exception x) {
            }
        }
    }

    @SuppressLint("RestrictedApi")
    public void show(com.meldatec.itangying.mytcpsocket.AVFrame avFrame) {
        long time = System.currentTimeMillis();
        if (avFrame != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(avFrame.getFrmData(), 0, avFrame.getFrmSize());
            // An undecodable frame is skipped and the previous image stays.
            if (bitmap == null)
                return;
            Matrix rm = new Matrix();
            rm.postRotate((float) mLastAngle);
            Matrix m = new Matrix();
            boolean isMirror = PlayState.getInstance().isMirror();
            if (isMirror) m.postScale(-1, 1);
            // Same mirror-then-rotate transform as the render thread, around the centre of the
            // 640x480 video.
            m.postRotate((isMirror ? -1f : 1.0f) * (float) avFrame.getRotateAngle(), mCurVideoWidth / 2, mCurVideoHeight / 2);
            try {
                time = System.currentTimeMillis();
                // Filtering smooths the rotated output; a source smaller than 640x480 throws here
                // and the catch logs it.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, mCurVideoWidth, mCurVideoHeight, m, true);
                int size = Math.min(mCurVideoWidth - 5, mCurVideoHeight - 5);
                int x = (bitmap.getWidth() - size) / 2;
                int y = (bitmap.getHeight() - size) / 2;
                new Rect().set(x, y, x + size, y + size);
                time = System.currentTimeMillis();
                final Bitmap finalBitmap = bitmap;
                // setImageBitmap must run on the main thread, while frames may arrive on another
                // thread.
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        setImageBitmap(finalBitmap);
                    }
                };
                // post to the main thread, creating the main handler lazily
                MainThreadExecutor executor = TaskExecutorHolder.getInstance().mainThreadExecutor;
                // Double-checked creation under executor.lock makes concurrent callers build only
                // one main handler.
                if (executor.mainHandler == null) {
                    synchronized (executor.lock) {
                        if (executor.mainHandler == null) {
                            executor.mainHandler = MainThreadExecutor.createAsync(Looper.getMainLooper());
                        }
                    }
                }
                executor.mainHandler.post(runnable);
            } catch (Exception x) {
                x.printStackTrace();
            }
        }
    }

    /**
     * Decodes a new, unmirrored and unrotated Bitmap from the latest frame on each call; null
     * before any frame or if decoding fails.
     */
    public Bitmap snapshot() {
        if (mLastFrameObj != null) {
            return BitmapFactory.decodeByteArray(mLastFrameObj.getFrmData(), 0, mLastFrameObj.getFrmSize());
        }
        return null;
    }

    /**
     * Fits the video into the monitor, keeping its aspect ratio, and resets scale and midpoints.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int screenWidth, int screenHeight) {
        synchronized (this) {
            mRectMonitor.set(0, 0, screenWidth, screenHeight);//最底层面板
            mRectCanvas.set(0, 0, screenWidth, screenHeight);

            if (mCurVideoWidth != 0 && mCurVideoHeight != 0) {
                double rateVideo = (double) mCurVideoWidth / mCurVideoHeight;
                double rateWindow = (double) screenWidth / screenHeight;
                // Ratios within 0.17 of each other fill the whole monitor, accepting slight
                // stretching.
                if (Math.abs(rateVideo - rateWindow) > 0.17) {
                    // a video wider than the monitor fits its width, a narrower one its height
                    if (rateVideo > rateWindow) {
                        // Example: 640x480 video (1.333) on a 1080x1920 monitor (0.5625): bottom =
                        // 1080 / 1.333 = 810, offset (1920 - 810) / 2 = 555, giving (0, 555, 1080,
                        // 1365).
                        mRectCanvas.bottom = (int) (mRectMonitor.width() // 按照当前视频宽度去计算高度
                                / rateVideo);
                        mRectCanvas.offset(0, (mRectMonitor.height() - mRectCanvas.bottom) / 2);

                    } else {
                        // Example: 640x480 video on a 1920x1080 monitor (1.778): right = 1080 *
                        // 1.333 = 1440, offset 240, giving (240, 0, 1680, 1080).
                        mRectCanvas.right = (int) (mRectMonitor.height()
                                * rateVideo);
                        mRectCanvas.offset((mRectMonitor.width() - mRectCanvas.right) / 2, 0);
                    }
                }
            } else {
                ///将高底比强制是设置成4:3的比率
                if (screenHeight < screenWidth) {
                    // Before any frame sets the video size, 4:3 is assumed: 1920x1080 gives right
                    // 1440, centred at (240, 0, 1680, 1080).
                    mRectCanvas.right = screenHeight * 4 / 3;
                    mRectCanvas.offset((screenWidth - mRectCanvas.right) / 2, 0);
                } else {
                    // In portrait, 1080x1920 gives bottom 810, centred at (0, 555, 1080, 1365).
                    mRectCanvas.bottom = screenWidth * 3 / 4;
                    mRectCanvas.offset(0, (screenHeight - mRectCanvas.bottom) / 2);
                }
            }

            // Edges, scale and both midpoints are reset so later zoom math starts from the new
            // rectangle.
            vLeft = mRectCanvas.left;
            vTop = mRectCanvas.top;
            vRight = mRectCanvas.right;
            vBottom = mRectCanvas.bottom;
            mCurrentScale = 1.0f;
            parseMidPoint(mMidPoint, vLeft, vTop, vRight, vBottom);
            parseMidPoint(mMidPointForCanvas, vLeft, vTop, vRight, vBottom);
        }
    }
}
