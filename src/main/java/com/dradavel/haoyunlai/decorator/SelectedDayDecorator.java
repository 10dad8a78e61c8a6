/*
 * Draws a stroked ring around the one selected day. shouldDecorate compares the millisecond values
 * of the two CalendarDay dates, so selectedDay must be non-null before any day is checked.
 * setSelectedDay changes which day matches.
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

public class SelectedDayDecorator implements DayViewDecorator {

    private CalendarDay selectedDay;

    public SelectedDayDecorator(CalendarDay selectedDay) {
        this.selectedDay = selectedDay;

    }

    @Override
    public boolean shouldDecorate(final CalendarDay day) {
        return day.getDate().getTime() == selectedDay.getDate().getTime();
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
                circlePaint.setStrokeWidth(4);
                circlePaint.setStyle(Paint.Style.STROKE);
                // The ring radius is 90% of half the clip width, drawn with a 4-pixel stroke.
                canvas.drawCircle(bgRect.centerX(), bgRect.centerY(), (bgRect.width() / 2f) * 0.9f, circlePaint);
                // Leaves the shared text paint black after the ring is drawn.
                paint.setColor(Color.BLACK);
            }
        });
    }

    /**
     * Replaces the day that shouldDecorate compares against.
     */
    public void setSelectedDay(final CalendarDay selectedDay) {
        this.selectedDay = selectedDay;
    }
}
