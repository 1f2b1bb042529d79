/*
 * Draws a text view with a horizontal stroke under each line of text, painted before the text so
 * the glyphs sit on top. Color, stroke width and the gap below the baseline come from the
 * UnderLineText styled attributes when inflated from XML, or from the setters. The shared Paint
 * carries color and width, while lineWidth also acts as the on/off switch in onDraw.
 */
package com.miletro.hh.schedule.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.miletro.hh.schedule.R;

public class UnderlineTextView extends AppCompatTextView {
    /**
     * Reused for every line's bounds in onDraw, so drawing allocates no new Rect per frame.
     */
    private Rect mRect;
    private Paint mPaint;
    /**
     * Extra pixels added below the baseline, on top of the stroke width, when placing each line.
     */
    private int lineMarginTop = 0;
    /**
     * Kept in step with the Paint's stroke width; zero means onDraw draws no lines at all.
     */
    private int lineWidth = 0;
    private int lineColor = 0xFF000000;

    public UnderlineTextView(Context context) {
        super(context);
        mRect = new Rect();
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);// 空心
        mPaint.setColor(lineColor);
        mPaint.setStrokeWidth(lineWidth);
    }
    /**
     * Reads attributes from the theme with no default style; color defaults to opaque black and
     * width and margin to zero, so without underlineWidth nothing is drawn. The TypedArray is
     * recycled only after all three values are read.
     */
    public UnderlineTextView(Context context, AttributeSet set) {
        super(context, set);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(set, R.styleable.UnderLineText, 0, 0);

        mRect = new Rect();
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);// 空心
        mPaint.setColor(typedArray.getColor(R.styleable.UnderLineText_underlineColor, 0xFF000000)); // 底线颜色
        lineWidth = typedArray.getDimensionPixelSize(R.styleable.UnderLineText_underlineWidth, 0);
        mPaint.setStrokeWidth(lineWidth); // 底线宽度

        lineMarginTop = typedArray.getDimensionPixelSize(R.styleable.UnderLineText_underlineMarginTop, 0);

        typedArray.recycle();
    }
    public UnderlineTextView(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(set, R.styleable.UnderLineText, 0, 0);

        mRect = new Rect();
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);// 空心
        mPaint.setColor(typedArray.getColor(R.styleable.UnderLineText_underlineColor, 0xFF000000)); // 底线颜色
        lineWidth = typedArray.getDimensionPixelSize(R.styleable.UnderLineText_underlineWidth, 0);
        mPaint.setStrokeWidth(lineWidth); // 底线宽度

        lineMarginTop = typedArray.getDimensionPixelSize(R.styleable.UnderLineText_underlineMarginTop, 0);

        typedArray.recycle();
    }
    /**
     * Only stores the value; it is picked up the next time the view draws.
     */
    public void setLineMarginTop(int lineMarginTop) {
        this.lineMarginTop = lineMarginTop;
    }
    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
        this.mPaint.setStrokeWidth(lineWidth);
    }
    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
        this.mPaint.setColor(lineColor);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        if(lineWidth != 0) {
            int count = getLineCount();
            Rect r = mRect;
            Paint paint = mPaint;
            for (int i = 0; i < count; i++) {
                // getLineBounds fills r with the line's horizontal extent and returns its
                // baseline; e.g. baseline 40, width 2, margin 3 puts the line at y 45, so thicker
                // strokes also sit lower.
                int baseline = getLineBounds(i, r);
                canvas.drawLine(r.left, baseline + lineWidth + lineMarginTop,
                        r.right, baseline + lineWidth + lineMarginTop,
                        paint);
            }
        }
        // Runs after the lines are drawn so the text is painted over them.
        super.onDraw(canvas);
    }

}
