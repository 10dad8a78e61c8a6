/*
 * Marks a replaceable set of dates, matched by exact Date equality, with a DotSpan of radius 5f.
 * The span field draws the day text centred in that same colour, with two rings around the clip
 * bounds, and then restores the shared paint's alignment.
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
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

public class HighlightDayDecorator implements DayViewDecorator {

    private HashSet<Date> dates = new HashSet<>();
    private final LineBackgroundSpan span = new LineBackgroundSpan() {
        @Override
        public void drawBackground(Canvas canvas, Paint paint, int left, int right, int top, int baseline, int bottom, CharSequence charSequence, int start, int end, int lineNum) {
            final Rect bgRect = canvas.getClipBounds();
            final Paint circlePaint = new Paint();
            circlePaint.setColor(Color.parseColor("#FFBA3B"));
            circlePaint.setAntiAlias(true);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setColor(Color.parseColor("#FFBA3B"));
            canvas.drawText(charSequence, start, end, canvas.getClipBounds().centerX(), baseline, paint);
            // Restores left alignment on the shared text paint after the centred draw.
            paint.setTextAlign(Paint.Align.LEFT);

            //draw ring
            circlePaint.setStrokeWidth(4);
            circlePaint.setStyle(Paint.Style.STROKE);
            // Inner ring: half the width minus half the 4-pixel stroke, so its outer edge meets
            // the clip edge. A 100-wide cell gives radius 48.
            canvas.drawCircle(bgRect.centerX(), bgRect.centerY(), (bgRect.width() / 2f) - (circlePaint.getStrokeWidth() / 2f), circlePaint);
            circlePaint.setColor(Color.WHITE);
            // A second, white ring at half the width plus half the stroke, 52 for the same cell,
            // lies just outside the first.
            canvas.drawCircle(bgRect.centerX(), bgRect.centerY(), (bgRect.width() / 2f) + (circlePaint.getStrokeWidth() / 2f), circlePaint);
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
        // Builds a new DotSpan on each decorate call.
        view.addSpan(new DotSpan(5f,  Color.parseColor("#FFBA3B")));
    }
}
