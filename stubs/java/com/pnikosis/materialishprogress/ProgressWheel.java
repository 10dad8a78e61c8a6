// Stand-in for materialish-progress's ProgressWheel (com.pnikosis.materialishprogress.ProgressWheel):
// a View that draws a ring and an arc for the progress (0..1); the arc moves to a new value at the
// spin speed, in turns per second.
package com.pnikosis.materialishprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class ProgressWheel extends View {

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final float barWidth;

    /** turns per second */
    private float spinSpeed = 1f;
    private float target;
    private float shown;
    private long lastFrame;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        // The attributes go only to View, so bar width and colours stay fixed here, unlike the
        // library's ProgressWheel, which reads its own XML attributes for them.
        super(context, attrs);
        barWidth = 4 * context.getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(barWidth);
        rimPaint.setColor(0x22000000);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(barWidth);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setColor(0xFF5588FF);
    }

    /**
     * @param progress 0..1; values outside are clamped
     */
    public void setProgress(float progress) {
        target = Math.max(0f, Math.min(1f, progress));
        lastFrame = SystemClock.uptimeMillis();
        invalidate();
    }

    /**
     * @param spinSpeed turns per second at which the arc moves to a new progress
     */
    public void setSpinSpeed(float spinSpeed) {
        this.spinSpeed = spinSpeed;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(80 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (shown != target) {
            long now = SystemClock.uptimeMillis();
            float step = spinSpeed > 0 ? (now - lastFrame) / 1000f * spinSpeed : 1f;
            lastFrame = now;
            shown = shown < target ? Math.min(target, shown + step) : Math.max(target, shown - step);
            if (shown != target) postInvalidateOnAnimation();
        }
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float d = Math.min(w, h) - barWidth;
        float left = getPaddingLeft() + (w - d) / 2;
        float top = getPaddingTop() + (h - d) / 2;
        oval.set(left, top, left + d, top + d);
        canvas.drawArc(oval, 0, 360, false, rimPaint);
        canvas.drawArc(oval, -90, 360 * shown, false, barPaint);
    }
}
