/*
 * Draws an image tilted by a fixed angle inside a box of fixed size. onMeasure ignores the
 * parent's specs and sets the width to the screen width less 60 dp and the height to 180 dp.
 * onDraw rotates the canvas around the view's centre before the normal image drawing.
 */
package com.free.ads.view;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.blankj.utilcode.utils.ConvertUtils;
import com.blankj.utilcode.utils.ScreenUtils;

/**
 * 可旋转角度的图片控件
 */
public class RotateImageView extends AppCompatImageView {
    public RotateImageView(Context context) {
        super(context);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotateImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        int top = this.getTop();
        int left = this.getLeft();
        int right = this.getRight();
        int bottom = this.getBottom();

        canvas.save();
        // Minus five degrees turns the image counterclockwise. The pivot is half the width and
        // half the height in local coordinates, so a 1000 by 540 px view pivots at (500, 270).
        // save and restore keep the rotation from leaking into later drawing.
        canvas.rotate(-5, (right - left) / 2.0f, (bottom - top) / 2.0f);
        super.onDraw(canvas);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(60);
        int height = ConvertUtils.dp2px(180);
        setMeasuredDimension(width, height);
    }
}
