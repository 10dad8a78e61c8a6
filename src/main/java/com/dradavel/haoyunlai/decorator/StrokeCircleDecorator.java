/*
 * Draws a small stroked circle below each day in a replaceable set, using one shared span. A day
 * matches only by exact Date equality with CalendarDay.getDate.
 */
package com.dradavel.haoyunlai.decorator;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.style.LineBackgroundSpan;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

public class StrokeCircleDecorator implements DayViewDecorator {
    private HashSet<Date> dates = new HashSet<>();
    private final LineBackgroundSpan span = new LineBackgroundSpan() {
        public float radius = 7f;
        public int color = Color.parseColor("#FFBA3B");

        @Override
        public void drawBackground(Canvas canvas, Paint paint, int left, int right, int top, int baseline, int bottom, CharSequence text, int start, int end, int lnum) {
            // Copies the incoming paint, so the colour, style and stroke changes below leave the
            // day text paint untouched.
            final Paint circlePaint = new Paint(paint);
            circlePaint.setColor(color);
            circlePaint.setStyle(Paint.Style.STROKE);
            circlePaint.setStrokeWidth(2f);
            // The centre lies midway between left and right and 5 pixels below bottom. With left
            // 0, right 40 and bottom 30, the centre is at (20, 35) with radius 7.
            int cx = (left + right) / 2;
            float cy = bottom + 5f;
            canvas.drawCircle(cx, cy, radius, circlePaint);
        }
    };

    public void setDates(final ArrayList<Date> dates) {
        this.dates.clear();
        for (Date date : dates) {
            this.dates.add(date);
        }
    }

    @Override
    public boolean shouldDecorate(final CalendarDay day) {
        return dates.contains(day.getDate());
    }

    @Override
    public void decorate(final DayViewFacade view) {
        view.addSpan(span);
    }
}
