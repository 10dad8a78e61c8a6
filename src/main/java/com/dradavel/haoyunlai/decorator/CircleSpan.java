/*
 * Paints a filled circle centred in the canvas clip bounds for each day that CircleDayDecorator
 * selects.
 */
package com.dradavel.haoyunlai.decorator;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.style.LineBackgroundSpan;

class CircleSpan implements LineBackgroundSpan {
    final CircleDayDecorator decorator;

    CircleSpan(final CircleDayDecorator decorator) {
        this.decorator = decorator;
    }
    @Override
    public void drawBackground(Canvas canvas, Paint paint, int left, int right, int top, int baseline, int bottom, CharSequence charSequence, int start, int end, int lineNum) {
        final Rect bgRect = canvas.getClipBounds();
        Paint circlePaint = new Paint();
        circlePaint.setColor(Color.parseColor("#33FF9090"));
        circlePaint.setAntiAlias(true);
        circlePaint.setStrokeWidth(4);
        circlePaint.setStyle(Paint.Style.FILL);
        // The radius is 90% of half the clip width, so a 100-pixel-wide cell gives 45.
        canvas.drawCircle(bgRect.centerX(), bgRect.centerY(), (bgRect.width() / 2f) * 0.9f, circlePaint);

    }
}
