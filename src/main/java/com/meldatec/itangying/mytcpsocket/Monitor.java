/*
 * Shows video frames from MyEarVideoClient on a SurfaceView, each cropped to a centred square and
 * masked into a circle. attach() registers the view as a frame listener. Each AVFrame then enters
 * receiveFrameDataObj, which stores it as the last frame and passes frames with snap set to
 * playListener. It then resets the destination rect mRectCanvas to the whole surface and calls
 * show, which decodes and draws on the calling thread. surfaceChanged computes a letterboxed
 * mRectCanvas from the surface size, and the next frame overwrites it. When run, ThreadRender
 * redraws the last frame in a polling loop, and the view's outline rounds its corners.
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
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.meldatec.itangying.R;
import com.meldatec.itangying.tools.Configuration;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Acts as its own surface callback, frame listener, touch listener and gesture listener; the
 * gesture callbacks only return fixed values.
 */
@SuppressLint("NewApi")
public class Monitor extends SurfaceView implements SurfaceHolder.Callback, IYUVCallback, View.OnTouchListener, GestureDetector.OnGestureListener {
    /**
     * Gets each frame whose snap field equals 1, before that frame is drawn; when null, such
     * frames are only drawn.
     */
    public IPlayListener playListener;

    private ThreadRender mThreadRender;

    public interface IPlayListener {
        public void onSnapshot(AVFrame obj);
    }

    /**
     * 最大缩放，放大下，最大2倍。
     */
    private static final float DEFAULT_MAX_ZOOM_SCALE = 2.0f;

    /**
     * none mode
     */
    private static final int NONE = 0;

    /**
     * drag 模式
     */
    private static final int DRAG = 1;

    /**
     * 缩放模式 模式
     */
    private static final int ZOOM = 2;
    /**
     * 缩放模式
     */
    private int mPinchedMode = NONE;

    private PointF mStartPoint = new PointF();
    /**
     * Both midpoints are recomputed as the centre of mRectCanvas whenever it is reset, e.g. a rect
     * of 0,0,1080,810 gives 540,405.
     */
    private PointF mMidPoint = new PointF();//显示区域的中间点
    private PointF mMidPointForCanvas = new PointF();//显示区域的中间点
    private float mOrigDist = 0;
    /**
     * 当前倍数
     */
    private float mCurrentScale = 1.0f;
    /**
     * 当前设置的最大倍数
     */
    private float mCurrentMaxScale = DEFAULT_MAX_ZOOM_SCALE;

    /**
     * Copies of the edges of mRectCanvas, taken at the same moments as the midpoints.
     */
    private int vRight, vLeft, vTop, vBottom;

    private SurfaceHolder mSurHolder = null;

    /**
     * mRectCanvas is where each frame is scaled to on the canvas. mRectMonitor is the full surface
     * size and stays empty until surfaceChanged first runs, so earlier frames are drawn into a
     * 0,0,0,0 rect.
     */
    private Rect mRectCanvas = new Rect();
    private Rect mRectMonitor = new Rect();


    /**
     * Readers copy this field into a local first, so the null check and the later use see the same
     * frame even if a new one arrives in between.
     */
    private AVFrame mLastFrameObj;
    private long mLastTimestamp;
    private double mLastAngle;
    private Lock mLastFrameLock = new ReentrantLock();

    //视频帧尺寸
    private int mCurVideoWidth = 0;
    /**
     * Both stay 0 until the first frame arrives, then are set to 640x480 by every frame;
     * surfaceChanged picks its fit rule by whether they are still 0.
     */
    private int mCurVideoHeight = 0;

    Runnable dispatchTouchRunnable;

    private static final int PTZ_SPEED = 8;
    private static final int PTZ_DELAY = 1500;

    /**
     * 把消息中的触摸事件转给外部触摸监听
     */
    Handler handler = new Handler(new Handler.Callback() {
        // Passes a MotionEvent carried in msg.obj to the listener set through setTouchListener.
        // Returning false means the Handler's own handleMessage also runs for the message.
        @Override
        public boolean handleMessage(Message msg) {
            if (getOnTouchListener() != null) {
                getOnTouchListener().onTouch(Monitor.this, (MotionEvent) msg.obj);
            }

            return false;
        }
    });

    /**
     * Writes the centre of the given box into mid, e.g. 240,0,1680,1080 gives 960,540.
     */
    private void parseMidPoint(PointF mid, float left, float top, float right, float bottom) {
        mid.set((left + right) / 2, (top + bottom) / 2);
    }

    private long mLastZoomTime;

    /**
     * Registers for surface events, sends this view's touches to its own onTouch and sets the
     * corner radius to half of element 3 of the array from Configuration.getWides.
     */
    public Monitor(Context context, AttributeSet attrs) {
        super(context, attrs);

        mSurHolder = this.getHolder();
        mSurHolder.addCallback(this);//注册SurfaceHolder.Callback

        mGestureDetector = new GestureDetector(this);

        this.setOnTouchListener(this);
        this.setLongClickable(true);

        setSurfaceViewCorner(Configuration.getWides(getContext())[3] / 2);
    }


    /**
     * Builds a pixels x pixels transparent bitmap and draws an opaque white circle of diameter
     * pixels in it. With SRC_IN, the later drawBitmap keeps source pixels only where the circle
     * is. For pixels 475 the circle sits at 237,237 with radius 237, and any part of dst outside
     * the output is cut off.
     */
    public static Bitmap getCircleBitmap(Bitmap bitmap, int pixels, Rect src, Rect dst) {
        Bitmap output = Bitmap.createBitmap(pixels, pixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(output.getWidth() / 2, output.getHeight() / 2, pixels / 2, paint); // 画一个以output中心为圆心，pixels/2为半径的圆
        paint.setXfermode(new PorterDuffXfermode(
                PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);
        return output;
    }

    /**
     * Bitmap frames arriving here are ignored; only AVFrame objects through receiveFrameDataObj
     * reach the screen.
     */
    @Override
    public void receiveFrameData(final Bitmap bmp, final double nAngle, final long nTimestamp) {
    }

    @Override
    public void receiveFrameDataObj(AVFrame obj) {
        if (obj == null) {
            return;
        }
        // The snapshot callback runs on the delivering thread before drawing, so a slow listener
        // delays this frame's display.
        if (obj.snap == 1) {
            if (playListener != null) {
                playListener.onSnapshot(obj);
            }
        }
        mLastFrameObj = obj;
        long mstart = System.currentTimeMillis();
        // The size is fixed whatever the decoded image is. If a decoded JPEG is smaller than
        // 640x480, createBitmap in show throws IllegalArgumentException, which is caught and
        // logged, and only the background is posted.
        mCurVideoWidth = 640;
        mCurVideoHeight = 480;
        // Each frame drops any letterbox from surfaceChanged and stretches the output over the
        // whole surface, with the scale back at 1.
        mRectCanvas.set(0, 0, mRectMonitor.right, mRectMonitor.bottom);
        vLeft = mRectCanvas.left;
        vTop = mRectCanvas.top;
        vRight = mRectCanvas.right;
        vBottom = mRectCanvas.bottom;
        mCurrentScale = 1.0f;
        parseMidPoint(mMidPoint, vLeft, vTop, vRight, vBottom);
        parseMidPoint(mMidPointForCanvas, vLeft, vTop, vRight, vBottom);

        show(obj);
    }

    @Override
    public void callbackYUVData(byte[] yuvData, int nw, int nh, int frametype) {
    }

    /**
     * Call before frames are expected. Frame delivery stops after deattach until attach is called
     * again.
     */
    public void attach() {
        mSurHolder.addCallback(this);

        MyEarVideoClient.getInstance().registerYUVDataListener(this);
    }

    public void deattach() {
        MyEarVideoClient.getInstance().unregisterYUVDataListener(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        L.d("surfaceCreated", "surfaceCreated");
    }

    // surface中尺寸发生变化
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // Holds the view's monitor while the rects, edges and midpoints are rewritten together.
        synchronized (this) {
            // 控件横竖屏变化后, 恢复到没缩放状态

            mRectMonitor.set(0, 0, w, h);
            // Starts from the full surface; the branches below only shrink one side and centre the
            // result.
            mRectCanvas.set(0, 0, w, h);

            //如果有视频尺寸则按视频尺寸比例画
            if (mCurVideoWidth != 0 && mCurVideoHeight != 0) {
                //如果控件偏横,
                if ((mRectMonitor.bottom - mRectMonitor.top) < (mRectMonitor.right - mRectMonitor.left)) {
                    //视频宽高比,控件宽高比
                    double videoRatio = (double) mCurVideoWidth / mCurVideoHeight, surfaceRatio = (double) w / h;
                    //允宽高比差异
                    if (Math.abs(videoRatio - surfaceRatio) > 0.17) {
                        //以宽为准
                        if (videoRatio > surfaceRatio) {
                            // Letterbox: 1000 / 1.333 gives bottom 750, and the offset (900-750)/2
                            // = 75 moves the rect to 75..825.
                            mRectCanvas.bottom = (int) (mRectMonitor.right / videoRatio);
                            mRectCanvas.offset(0, (mRectMonitor.bottom - mRectCanvas.bottom) / 2);
                        } else {//以高为准
                            // Pillarbox: on 1920x1080 (1.778 vs 1.333), right = 1080 * 1.333 =
                            // 1440 and the offset (1920-1440)/2 = 240 gives 240..1680.
                            mRectCanvas.right = (int) (mRectMonitor.bottom * videoRatio);
                            mRectCanvas.offset((mRectMonitor.right - mRectCanvas.right) / 2, 0);
                        }
                    }
                } else {
                    double videoRatio = (double) mCurVideoWidth / mCurVideoHeight, surfaceRatio = (double) w / h;
                    if (Math.abs(videoRatio - surfaceRatio) > 0.17) {
                        //以宽为准
                        if (videoRatio > surfaceRatio) {
                            // In portrait a 4:3 video fits the width: 1080x1920 gives bottom =
                            // 810, offset (1920-810)/2 = 555.
                            mRectCanvas.bottom = (int) (mRectMonitor.right / videoRatio);
                            mRectCanvas.offset(0, (mRectMonitor.bottom - mRectCanvas.bottom) / 2);
                        } else {//以高为准
                            mRectCanvas.right = (int) (mRectMonitor.bottom * videoRatio);
                            mRectCanvas.offset((mRectMonitor.right - mRectCanvas.right) / 2, 0);
                        }
                    }
                }
            } else {
                // No frame seen yet, so 4:3 is assumed. Landscape 1920x1080 gives width 1440
                // placed at 240, and portrait 720x1280 gives height 540 placed at 370.
                if (h < w) {
                    mRectCanvas.right = h * 4 / 3;
                    mRectCanvas.offset((w - mRectCanvas.right) / 2, 0);
                } else {
                    mRectCanvas.bottom = w * 3 / 4;
                    mRectCanvas.offset(0, (h - mRectCanvas.bottom) / 2);
                }
            }

            vLeft = mRectCanvas.left;
            vTop = mRectCanvas.top;
            vRight = mRectCanvas.right;
            vBottom = mRectCanvas.bottom;
            // Any zoom state is cleared along with the rect on rotation or resize.
            mCurrentScale = 1.0f;
            parseMidPoint(mMidPoint, vLeft, vTop, vRight, vBottom);
            parseMidPoint(mMidPointForCanvas, vLeft, vTop, vRight, vBottom);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        L.d("surfaceCreated", "surfaceDestroyed");
    }

    /**
     * Determine the space between the first two fingers
     */
    @SuppressLint("FloatMath")
    private float spacing(MotionEvent event) {
        // The event must hold at least two pointers; getX(1) on a one-pointer event throws
        // IllegalArgumentException.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(y * y + x * x);
    }

    private GestureDetector mGestureDetector;
    private static final int FLING_MIN_DISTANCE = 100, FLING_MIN_VELOCITY = 0;

    /**
     * Kept apart from the View's own touch listener, which is this object, so an outside listener
     * gets events only through handler messages.
     */
    private OnTouchListener onTouchListener;

    private OnTouchListener getOnTouchListener() {
        return onTouchListener;
    }

    public void setTouchListener(OnTouchListener onTouchListener) {
        this.onTouchListener = onTouchListener;
    }

    /**
     * Returns false so touches are not consumed here.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        // Reports scrolls as handled without moving the image.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, final float velocityX,
                           final float velocityY) {

        return false;
    }

    public void show(AVFrame obj) {
        long nStartTime = System.currentTimeMillis();
        if (obj != null) {
            Bitmap bitmap = null;
            Canvas canvas = null;
            try {
                // If decoding fails, the method returns before the canvas is locked, so there is
                // nothing to unlock and the surface keeps its last picture.
                bitmap = BitmapFactory.decodeByteArray(obj.getFrmData(), 0, obj.getFrmSize());
                if (bitmap == null) {
                    return;
                }
                nStartTime = System.currentTimeMillis();

                // 往surface上写图片

                mSurHolder = this.getHolder();
                // lockCanvas returns null while the surface is not valid, and then the frame is
                // silently dropped.
                canvas = mSurHolder.lockCanvas(); // 锁定画布

                if (canvas != null) {
                    // Fills the whole surface, which also shows around the circle and outside
                    // mRectCanvas.
                    canvas.drawColor(getContext().getResources().getColor(R.color.colorPrimary));

                    Matrix matrixM1 = new Matrix();
                    matrixM1.postRotate((float) mLastAngle);
                    boolean isMirror = PlayState.getInstance().isMirror();
                    Matrix matrix = new Matrix();
                    // Mirroring then rotating by the negated angle equals rotating by the frame's
                    // angle and then mirroring, since a flip reverses the sense of rotation.
                    if (isMirror) {
                        matrix.postScale(-1, 1); // 镜像水平翻转
                    }
                    matrix.postRotate((isMirror ? -1 : 1) * (float) obj.getRotateAngle(), mCurVideoWidth / 2,
                            mCurVideoHeight / 2);

                    try {
                        long mstart = System.currentTimeMillis();
                        long mstart1 = System.currentTimeMillis();
                        // With a matrix, createBitmap sizes the result to the bounds of the
                        // transformed image, so a 90-degree frame comes out 480x640.
                        Bitmap mBitmap = Bitmap.createBitmap(bitmap, 0, 0, mCurVideoWidth, mCurVideoHeight, matrix, true);

                        // For 640x480 the square side is min(635, 475) = 475. Source and
                        // destination are the same size, so the circular copy is 1:1.
                        final int SrcSize = Math.min(mCurVideoWidth - 5, mCurVideoHeight - 5);
                        final int DstSize = Math.min(mCurVideoWidth - 5, mCurVideoHeight - 5);

                        // For an unrotated frame Dx = (640-475)/2 = 82 and Dy = (480-475)/2 = 2,
                        // which centres the square crop.
                        final int Dx = (mBitmap.getWidth() - SrcSize) / 2;
                        final int Dy = (mBitmap.getHeight() - SrcSize) / 2;

                        Rect srcRect = new Rect();
                        srcRect.set(Dx, Dy, Dx + SrcSize, Dy + SrcSize);

                        Rect dstRect = new Rect();
                        dstRect.set(0, 0, DstSize, DstSize);
                        long mend1 = System.currentTimeMillis();

                        // The 475-pixel circle is scaled to fill mRectCanvas, so a rect that is
                        // not square turns the circle into an ellipse.
                        canvas.drawBitmap(getCircleBitmap(mBitmap, SrcSize, srcRect, dstRect), dstRect, this.mRectCanvas, null); //将bitmap内显示的视频帧显示到画布

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } finally {
                if (canvas != null) {
                    // Posting in finally ensures a locked canvas is always released, even when
                    // drawing throws.
                    mSurHolder.unlockCanvasAndPost(canvas);
                }
            }
            nStartTime = System.currentTimeMillis();
        }

    }


    /**
     * Draws a new, all-black 640x360 bitmap through the same circle path over a red fill, giving a
     * black disc on red inside mRectCanvas.
     */
    public void showBlack() {
        long nStartTime = System.currentTimeMillis();
        Canvas canvas = null;
        Bitmap bitmap = null;

        try {
            bitmap = Bitmap.createBitmap(640, 360, Bitmap.Config.RGB_565);

            if (bitmap == null) {
                return;
            }
            nStartTime = System.currentTimeMillis();

            // 往surface上写图片

            mSurHolder = this.getHolder();
            canvas = mSurHolder.lockCanvas(); // 锁定画布

            if (canvas != null) {
                canvas.drawColor(Color.RED);

                Matrix matrixM1 = new Matrix();
                matrixM1.postRotate((float) mLastAngle);

                Matrix matrix = new Matrix();
                boolean isMirror = PlayState.getInstance().isMirror();
                if (isMirror) {
                    matrix.postScale(-1, 1); // 镜像水平翻转
                }
                // The black frame is cropped at its own size, not the video's.
                matrix.postRotate((isMirror ? -1 : 1) * 0.0F, bitmap.getWidth() / 2, bitmap.getHeight() / 2);

                try {
                    long mstart = System.currentTimeMillis();
                    long mstart1 = System.currentTimeMillis();
                    Bitmap mBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                    // Side min(635, 355) = 355, with Dx = (640-355)/2 = 142 and Dy = (360-355)/2 =
                    // 2.
                    final int SrcSize = Math.min(bitmap.getWidth() - 5, bitmap.getHeight() - 5);
                    final int DstSize = Math.min(bitmap.getWidth() - 5, bitmap.getHeight() - 5);

                    final int Dx = (mBitmap.getWidth() - SrcSize) / 2;
                    final int Dy = (mBitmap.getHeight() - SrcSize) / 2;

                    Rect srcRect = new Rect();
                    srcRect.set(Dx, Dy, Dx + SrcSize, Dy + SrcSize);

                    Rect dstRect = new Rect();
                    dstRect.set(0, 0, DstSize, DstSize);
                    long mend1 = System.currentTimeMillis();

                    canvas.drawBitmap(getCircleBitmap(mBitmap, SrcSize, srcRect, dstRect), dstRect, this.mRectCanvas, null); //将bitmap内显示的视频帧显示到画布

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } finally {
            if (canvas != null) {
                mSurHolder.unlockCanvasAndPost(canvas);
            }
        }
        nStartTime = System.currentTimeMillis();

    }


    /**
     * Returns the encoded bytes of the last frame that show decodes, or null before any frame has
     * arrived.
     */
    public byte[] jpegData() {
        AVFrame lastFrame = this.mLastFrameObj;
        if (lastFrame == null)
            return null;
        return lastFrame.getFrmData();
    }

    /**
     * Decodes anew on each call. It returns null if no frame has arrived or the bytes do not
     * decode.
     */
    public Bitmap snapshot() {
        AVFrame lastFrame = this.mLastFrameObj;
        if (lastFrame == null)
            return null;
        return BitmapFactory.decodeByteArray(lastFrame.getFrmData(), 0, lastFrame
                .getFrmSize());
    }

    /**
     * 渲染线程
     */
    public class ThreadRender extends Thread {
        /**
         * Set true when run starts and cleared by stopThread. The loop checks it once per pass, so
         * a stopThread made before run begins is undone by run.
         */
        private boolean mIsRunningThread = false;
        /**
         * Waiting on this object acts as a 10 ms sleep that stopThread can end early with notify.
         */
        private Object mWaitObjectForStopThread = new Object();

        private ThreadRender() {
        }

        @Override
        public void run() {
            mIsRunningThread = true;
            long start;
            while (mIsRunningThread) {
                Canvas canvas = null;
                start = System.currentTimeMillis();

                final AVFrame obj = mLastFrameObj;
                if (obj != null) {
                    try {
                        start = System.currentTimeMillis();
                        mSurHolder = Monitor.this.getHolder();
                        canvas = mSurHolder.lockCanvas(); //锁定画布
                        if (canvas != null) {
                            // Black background here, while show uses the primary colour.
                            canvas.drawColor(Color.BLACK);

                            Matrix matrixM1 = new Matrix();
                            matrixM1.postRotate((float) mLastAngle);

                            boolean isMirror = PlayState.getInstance().isMirror();
                            Matrix matrix = new Matrix();
                            if (isMirror) {
                                matrix.postScale(-1, 1); // 镜像水平翻转
                            }
                            matrix.postRotate((isMirror ? -1 : 1) * (float) obj.getRotateAngle(), mCurVideoWidth / 2, mCurVideoHeight / 2);

                            try {
                                long mstart1 = System.currentTimeMillis();
                                // The same frame is decoded and redrawn on every pass, even when
                                // no new frame has arrived.
                                Bitmap bitmap = BitmapFactory.decodeByteArray(obj.getFrmData(), 0, obj.getFrmSize());
                                L.d("frame o", System.currentTimeMillis() - mstart1 + "");
                                mstart1 = System.currentTimeMillis();
                                Bitmap mBitmap = Bitmap.createBitmap(bitmap, 0, 0, mCurVideoWidth, mCurVideoHeight, matrix, true);

                                // 480 * 480 / 640 = 360, so Dx = 140 and Dy = 60 select a centred
                                // 360x360 square of an unrotated frame.
                                final int SrcSize = mCurVideoHeight * mCurVideoHeight / mCurVideoWidth;

                                final int Dx = (mBitmap.getWidth() - SrcSize) / 2;
                                final int Dy = (mBitmap.getHeight() - SrcSize) / 2;

                                Rect srcRect = new Rect();
                                srcRect.set(Dx, Dy, Dx + SrcSize, Dy + SrcSize);

                                long mend1 = System.currentTimeMillis();

                                // Drawn straight into mRectCanvas with no mask, scaled to whatever
                                // shape that rect has.
                                canvas.drawBitmap(mBitmap, srcRect, mRectCanvas, null); //将bitmap内显示的视频帧显示到画布

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    } finally {
                        if (canvas != null) {
                            mSurHolder.unlockCanvasAndPost(canvas);
                        }
                    }
                }

                try {
                    synchronized (mWaitObjectForStopThread) {
                        // Caps the loop at about 100 passes a second, less the drawing time.
                        mWaitObjectForStopThread.wait(10);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            System.out.println("===ThreadRender exit===");
        }

        /**
         * Wakes the waiting loop so it exits on its next check; it does not wait for the thread to
         * finish.
         */
        public void stopThread() {
            mIsRunningThread = false;
            try {
                synchronized (mWaitObjectForStopThread) {
                    mWaitObjectForStopThread.notify();
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * 设置放大倍数的上限
     *
     * @param max 最大倍数
     */
    public void setMaxZoom(float max) {
        // Stored as given, with no check on the value.
        this.mCurrentMaxScale = max;
    }


    /**
     * Clips the view to a rounded rectangle of the given radius.
     */
    public void setSurfaceViewCorner(final float radius) {
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {

                Rect rect = new Rect();

                // The outline uses the on-screen visible size, so a partly hidden view gets a
                // smaller outline. A visible 500x500 view with radius 250 is clipped to a full
                // circle.
                view.getGlobalVisibleRect(rect);
                Rect selfRect = new Rect(0, 0,
                        rect.right - rect.left, rect.bottom - rect.top);
                outline.setRoundRect(selfRect, radius);

            }
        });

        setClipToOutline(true);
    }


}
