/*
 * Highlights the day that was current when the decorator was built. It redraws that day's text
 * centred and in one colour with a fill-and-stroke style, then restores the shared paint. today is
 * fixed at construction, so a decorator kept past midnight still marks the earlier day.
 */
package com.dradavel.haoyunlai.decorator;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.style.LineBackgroundSpan;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

public class TodayDecorator implements DayViewDecorator {

    private CalendarDay today;

    public TodayDecorator() {
        today = new CalendarDay();
    }

    @Override
    public boolean shouldDecorate(final CalendarDay day) {
        // Uses CalendarDay equality rather than comparing Date values as the other decorators do.
        return today.equals(day);
    }

    @Override
    public void decorate(final DayViewFacade view) {
        view.addSpan(new LineBackgroundSpan() {
            @Override
            public void drawBackground(Canvas canvas, Paint paint, int left, int right, int top, int baseline, int bottom, CharSequence charSequence, int start, int end, int lineNum) {
                final Rect bgRect = canvas.getClipBounds();
                final Paint circlePaint = new Paint();
                circlePaint.setColor(Color.parseColor("#69BFB1"));
                circlePaint.setAntiAlias(true);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setStrokeWidth(2);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                paint.setColor(Color.parseColor("#69BFB1"));
                canvas.drawText(charSequence, start, end, bgRect.centerX(), baseline, paint);
                // Restores left alignment and zero stroke width on the shared paint after the
                // draw.
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setStrokeWidth(0);
            }
        });
    }
}
