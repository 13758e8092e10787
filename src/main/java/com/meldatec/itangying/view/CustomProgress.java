/*
 * Draws a fixed cyan arc, 15 pixels thick, inside the view's bounds; nothing else in the view
 * changes what it draws.
 */
package com.meldatec.itangying.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CustomProgress extends View {
    private int mCircleWidth = 3;
    private Paint mPaint = new Paint();

    public CustomProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomProgress(Context context) {
        this(context, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setAntiAlias(true);
        // 设置画笔样式为描边
        mPaint.setStyle(Paint.Style.STROKE);
        // 设置描边的宽度
        mPaint.setStrokeWidth(15);
        // 设置画笔颜色
        mPaint.setColor(Color.CYAN);
        // 获取控件的宽高
        int width = getWidth();
        int height = getHeight();
        // 定义的圆弧的形状和大小的界限
        RectF rectF = new RectF(15, 15, width - 15, height - 15);
        // Angles run clockwise from 3 o'clock, so the arc goes from 140 degrees through the top to
        // 40 degrees, leaving a 100-degree gap centered at the bottom.
        canvas.drawArc(rectF, -220, 260, false, mPaint);
    }
}
