/*
 * Stand-in for MPAndroidChart's CombinedChart (CombinedChart): a View holding line, bar and scatter
 * data over shared x labels. Each x index has a slot of the same width; the viewport shows a number
 * of slots (setVisibleXRange) starting at a fractional x value, and drags move it. The y axis
 * always shows its whole range. A tap selects the entry nearest the touched x (the nearer in y on a
 * tie), reports it to the value-selected listener and shows the marker view there.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.github.mikephil.charting.c.Legend;
import com.github.mikephil.charting.c.XAxis;
import com.github.mikephil.charting.c.YAxis;
import com.github.mikephil.charting.d.DataSet;
import com.github.mikephil.charting.d.b_2;
import com.github.mikephil.charting.d.o;
import com.github.mikephil.charting.d.q;
import com.github.mikephil.charting.d.u;
import com.github.mikephil.charting.i.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CombinedChart extends View {

    private com.github.mikephil.charting.d.m data;
    private String description = "";
    private String noDataText = "No chart data available.";
    private boolean highlightEnabled = true;
    private boolean drawGridBackground = true;
    private boolean drawBarShadow = false;
    private boolean doubleTapToZoomEnabled = true;
    private boolean scaleEnabled = true;
    private boolean drawMarkerViews = true;
    private e[] drawOrder = { e.BAR, e.LINE, e.SCATTER };
    private com.github.mikephil.charting.c.i markerView;
    private final Legend legend = new Legend();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final XAxis xAxis = new XAxis();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private com.github.mikephil.charting.g.c selectionListener;
    private com.github.mikephil.charting.g.b_2 gestureListener;

    /** Number of x labels, and the y range of every entry, as of the last notifyDataSetChanged. */
    private int xValCount = 0;
    private float dataYMin = 0f;
    private float dataYMax = 0f;

    /** Most slots visible at once (0 = all), the slots visible now, and the x value at the left. */
    private float maxVisibleRange = 0f;
    private float visibleRange = 0f;
    private float viewLeft = -0.5f;

    private com.github.mikephil.charting.i.c highlight;
    private o highlightedEntry;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private MotionEvent currentEvent;
    private float downX;
    private float downY;

    public CombinedChart(Context context) {
        super(context);
        init(context);
    }

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent me) {
                downX = me.getX();
                downY = me.getY();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent me) {
                selectAt(me.getX(), me.getY());
                if (gestureListener != null) {
                    gestureListener.x(me);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent me) {
                if (doubleTapToZoomEnabled && scaleEnabled) {
                    // Only the x range shrinks here, by 1.4 around the tapped x; MPAndroidChart
                    // zooms 1.4 times in both x and y around the tapped point.
                    zoom(1.4f, me.getX());
                }
                if (gestureListener != null) {
                    gestureListener.w(me);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent me) {
                if (gestureListener != null) {
                    gestureListener.v(me);
                }
            }

            @Override
            public boolean onScroll(MotionEvent me1, MotionEvent me2, float distanceX, float distanceY) {
                if (scaleDetector.isInProgress()) {
                    return false;
                }
                pan(distanceX);
                if (gestureListener != null) {
                    gestureListener.b(me2, me2.getX() - downX, me2.getY() - downY);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
                if (gestureListener != null) {
                    gestureListener.a(me1, me2, velocityX, velocityY);
                }
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (!scaleEnabled) {
                    return false;
                }
                // Only x scales here, and the gesture listener is always told a y scale of 1; in
                // MPAndroidChart a pinch can scale y as well.
                zoom(detector.getScaleFactor(), detector.getFocusX());
                if (gestureListener != null) {
                    gestureListener.a(currentEvent, detector.getScaleFactor(), 1f);
                }
                return true;
            }
        });
    }

    // ---- settings ----

    public void setDescription(String description) {
        this.description = description;
    }

    public void setNoDataText(String text) {
        this.noDataText = text;
    }

    /** Whether the selected value is marked with a cross of lines. */
    public void setHighlightEnabled(boolean enabled) {
        this.highlightEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    public void setDrawBarShadow(boolean enabled) {
        this.drawBarShadow = enabled;
    }

    public void setDrawOrder(e[] order) {
        this.drawOrder = order.clone();
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        this.doubleTapToZoomEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        this.scaleEnabled = enabled;
    }

    public void setMarkerView(com.github.mikephil.charting.c.i markerView) {
        this.markerView = markerView;
    }

    public void setDrawMarkerViews(boolean enabled) {
        this.drawMarkerViews = enabled;
    }

    public void setOnChartValueSelectedListener(com.github.mikephil.charting.g.c listener) {
        this.selectionListener = listener;
    }

    public void setOnChartGestureListener(com.github.mikephil.charting.g.b_2 listener) {
        this.gestureListener = listener;
    }

    public Legend getLegend() {
        return legend;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public ViewPortHandler getViewPortHandler() {
        return viewPortHandler;
    }

    // ---- data and viewport ----

    /** Takes new data; the selection goes, the viewport stays where it was as far as it fits. */
    public void setData(com.github.mikephil.charting.d.m data) {
        this.data = data;
        highlight = null;
        highlightedEntry = null;
        notifyDataSetChanged();
    }

    /** Recounts the x labels and the y range of the data, then refits the viewport and offsets. */
    public void notifyDataSetChanged() {
        xValCount = 0;
        dataYMin = 0f;
        dataYMax = 0f;
        if (data != null) {
            xValCount = data.getXVals() == null ? 0 : data.getXVals().size();
            boolean first = true;
            for (DataSet<? extends o> set : data.getAllDataSets()) {
                for (o entry : set.getEntries()) {
                    if (first) {
                        dataYMin = entry.lQ();
                        dataYMax = entry.lQ();
                        first = false;
                    } else {
                        dataYMin = Math.min(dataYMin, entry.lQ());
                        dataYMax = Math.max(dataYMax, entry.lQ());
                    }
                }
            }
        }
        visibleRange = maxVisibleRange > 0 ? maxVisibleRange : xValCount;
        clampViewport();
        calculateOffsets();
    }

    /** At most this many x slots are shown at once; drags then move through the rest. */
    public void setVisibleXRange(float range) {
        this.maxVisibleRange = range;
        this.visibleRange = range;
        clampViewport();
    }

    /**
     * centerViewTo: puts the x index in the middle of the viewport. The y axis always shows its
     * whole range, so the y value and its axis move nothing.
     */
    public void a(int xIndex, float yValue, com.github.mikephil.charting.c.m axis) {
        // yValue and axis are ignored here; MPAndroidChart's centerViewTo also moves the view so
        // that the y value sits mid-height on the given axis.
        viewLeft = xIndex - currentRange() / 2f;
        clampViewport();
        invalidate();
    }

    /** The first x index whose slot centre is in view. */
    public int getLowestVisibleXIndex() {
        if (xValCount == 0) {
            return 0;
        }
        return Math.max(0, Math.min(xValCount - 1, (int) Math.ceil(viewLeft)));
    }

    /** The last x index whose slot centre is in view. */
    public int getHighestVisibleXIndex() {
        if (xValCount == 0) {
            return 0;
        }
        return Math.max(0, Math.min(xValCount - 1, (int) Math.floor(viewLeft + currentRange())));
    }

    private float currentRange() {
        float range = visibleRange > 0 ? visibleRange : xValCount;
        return Math.max(1f, Math.min(range, Math.max(1, xValCount)));
    }

    private void clampViewport() {
        float max = xValCount - 0.5f - currentRange();
        viewLeft = Math.max(-0.5f, Math.min(viewLeft, max));
    }

    private float slotWidth() {
        return viewPortHandler.getContentRect().width() / currentRange();
    }

    private void pan(float distancePx) {
        float slot = slotWidth();
        if (slot <= 0) {
            return;
        }
        viewLeft += distancePx / slot;
        clampViewport();
        invalidate();
    }

    private void zoom(float factor, float pivotPx) {
        float slot = slotWidth();
        if (slot <= 0 || factor <= 0) {
            return;
        }
        float limit = maxVisibleRange > 0 ? Math.min(maxVisibleRange, xValCount) : xValCount;
        float newRange = Math.max(1f, Math.min(limit, currentRange() / factor));
        float offset = pivotPx - viewPortHandler.mN();
        float pivot = viewLeft + offset / slot;
        visibleRange = newRange;
        viewLeft = pivot - offset / slotWidth();
        clampViewport();
        invalidate();
    }

    // ---- touch ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null || xValCount == 0) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && currentRange() < xValCount
                && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        currentEvent = event;
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /** Selects the visible entry nearest the touched x, or nothing when none is in view. */
    private void selectAt(float touchX, float touchY) {
        float slot = slotWidth();
        if (slot <= 0) {
            return;
        }
        float xValue = viewLeft + (touchX - viewPortHandler.mN()) / slot;
        int low = getLowestVisibleXIndex();
        int high = getHighestVisibleXIndex();
        o best = null;
        int bestSet = -1;
        float bestDx = Float.MAX_VALUE;
        float bestDy = Float.MAX_VALUE;
        List<DataSet<? extends o>> sets = data.getAllDataSets();
        for (int k = 0; k < sets.size(); k++) {
            for (o entry : sets.get(k).getEntries()) {
                if (entry.mm() < low || entry.mm() > high) {
                    continue;
                }
                float dx = Math.abs(entry.mm() - xValue);
                float dy = Math.abs(yPixel(axisLeft, entry.lQ()) - touchY);
                if (dx < bestDx || (dx == bestDx && dy < bestDy)) {
                    best = entry;
                    bestSet = k;
                    bestDx = dx;
                    bestDy = dy;
                }
            }
        }
        if (best == null) {
            highlight = null;
            highlightedEntry = null;
            if (selectionListener != null) {
                selectionListener.mB();
            }
        } else {
            highlight = new com.github.mikephil.charting.i.c(best.mm(), bestSet);
            highlightedEntry = best;
            if (selectionListener != null) {
                selectionListener.a(best, bestSet, highlight);
            }
        }
        invalidate();
    }

    // ---- layout and drawing ----

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        calculateOffsets();
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    private void setText(Paint p, float sizeDp, int color, Paint.Align align) {
        p.setTextSize(dp(sizeDp));
        p.setColor(color);
        p.setTextAlign(align);
    }

    private float widestLabel(YAxis axis) {
        setText(textPaint, axis.getTextSize(), axis.getTextColor(), Paint.Align.LEFT);
        float widest = 0f;
        for (int k = 0; k < axis.getEntries().length; k++) {
            widest = Math.max(widest, textPaint.measureText(axis.getFormattedLabel(k)));
        }
        return widest;
    }

    /** Works out the axis ranges and the content area left inside the labels. */
    private void calculateOffsets() {
        axisLeft.calculate(dataYMin, dataYMax);
        axisRight.calculate(dataYMin, dataYMax);
        float pad = dp(5);
        float left = pad;
        float right = pad;
        float top = pad;
        float bottom = pad;
        if (axisLeft.isEnabled()) {
            left += widestLabel(axisLeft) + pad;
            top = Math.max(top, dp(axisLeft.getTextSize()) / 2f + pad);
        }
        if (axisRight.isEnabled()) {
            right += widestLabel(axisRight) + pad;
            top = Math.max(top, dp(axisRight.getTextSize()) / 2f + pad);
        }
        if (xAxis.isEnabled()) {
            bottom += dp(xAxis.getTextSize()) + pad;
        }
        if (legend.isEnabled() && data != null) {
            bottom += dp(legend.getTextSize()) + pad;
        }
        viewPortHandler.setContent(left, top, Math.max(left, getWidth() - right),
                Math.max(top, getHeight() - bottom));
    }

    private float xPixel(float xValue) {
        return viewPortHandler.mN() + (xValue - viewLeft) * slotWidth();
    }

    private float yPixel(YAxis axis, float value) {
        RectF content = viewPortHandler.getContentRect();
        float fraction = (value - axis.getAxisMin()) / (axis.getAxisMax() - axis.getAxisMin());
        if (axis.isInverted()) {
            return content.top + fraction * content.height();
        }
        return content.bottom - fraction * content.height();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || xValCount == 0) {
            if (noDataText != null && noDataText.length() > 0) {
                setText(textPaint, 12f, Color.rgb(247, 189, 51), Paint.Align.CENTER);
                canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
            }
            return;
        }
        calculateOffsets();
        RectF content = viewPortHandler.getContentRect();
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        int step = xLabelStep();
        drawGrid(canvas, content, step);

        canvas.save();
        canvas.clipRect(content);
        for (e kind : drawOrder) {
            if (kind == e.BAR && data.getBarData() != null) {
                for (b_2 set : data.getBarData().getDataSets()) {
                    drawBars(canvas, content, set);
                }
            } else if (kind == e.SCATTER && data.getScatterData() != null) {
                for (u set : data.getScatterData().getDataSets()) {
                    drawScatter(canvas, set);
                }
            } else if (kind == e.LINE && data.getLineData() != null) {
                for (q set : data.getLineData().getDataSets()) {
                    drawLine(canvas, set);
                }
            }
        }
        drawValues(canvas);
        if (highlightEnabled && highlightedEntry != null) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(1));
            // The cross is always dark grey here; MPAndroidChart draws it in the data set's
            // highlight colour.
            paint.setColor(Color.DKGRAY);
            float x = xPixel(highlightedEntry.mm());
            float y = yPixel(axisLeft, highlightedEntry.lQ());
            canvas.drawLine(x, content.top, x, content.bottom, paint);
            canvas.drawLine(content.left, y, content.right, y, paint);
        }
        canvas.restore();

        drawAxes(canvas, content, step);
        drawDescriptionAndLegend(canvas, content);
        drawMarker(canvas);
    }

    /** Every how many x indexes a label is drawn. */
    private int xLabelStep() {
        if (xAxis.getLabelsToSkip() >= 0) {
            return xAxis.getLabelsToSkip() + 1;
        }
        setText(textPaint, xAxis.getTextSize(), xAxis.getTextColor(), Paint.Align.CENTER);
        float widest = 0f;
        for (String label : data.getXVals()) {
            widest = Math.max(widest, textPaint.measureText(label));
        }
        float needed = widest + textPaint.measureText("h") * xAxis.getSpaceBetweenLabels();
        float slot = slotWidth();
        return slot <= 0 ? 1 : Math.max(1, (int) Math.ceil(needed / slot));
    }

    private void drawGrid(Canvas canvas, RectF content, int step) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(0.7f));
        for (YAxis axis : new YAxis[] { axisLeft, axisRight }) {
            if (axis.isEnabled() && axis.isDrawGridLines()) {
                paint.setColor(axis.getGridColor());
                for (float value : axis.getEntries()) {
                    float y = yPixel(axis, value);
                    canvas.drawLine(content.left, y, content.right, y, paint);
                }
            }
        }
        if (xAxis.isEnabled() && xAxis.isDrawGridLines()) {
            paint.setColor(xAxis.getGridColor());
            for (int k = getLowestVisibleXIndex(); k <= getHighestVisibleXIndex(); k++) {
                if (k % step == 0) {
                    float x = xPixel(k);
                    canvas.drawLine(x, content.top, x, content.bottom, paint);
                }
            }
        }
    }

    private void drawBars(Canvas canvas, RectF content, b_2 set) {
        float slot = slotWidth();
        // Every bar set is centred on the same slot, so several bar sets overlap here;
        // MPAndroidChart places the bars of different sets side by side within each x index.
        float half = slot * (1f - set.getBarSpacePercent() / 100f) / 2f;
        float base = yPixel(axisLeft, 0f);
        paint.setStyle(Paint.Style.FILL);
        for (o entry : set.getEntries()) {
            float x = xPixel(entry.mm());
            if (drawBarShadow) {
                paint.setColor(Color.rgb(215, 215, 215));
                canvas.drawRect(x - half, content.top, x + half, content.bottom, paint);
            }
            paint.setColor(set.getColor());
            float y = yPixel(axisLeft, entry.lQ());
            canvas.drawRect(x - half, Math.min(y, base), x + half, Math.max(y, base), paint);
        }
    }

    /**
     * Every entry is drawn as a filled square here, whatever the set's scatter shape;
     * MPAndroidChart draws the shape the data set names.
     */
    private void drawScatter(Canvas canvas, u set) {
        float half = dp(set.getScatterShapeSize()) / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(set.getColor());
        for (o entry : set.getEntries()) {
            float x = xPixel(entry.mm());
            float y = yPixel(axisLeft, entry.lQ());
            canvas.drawRect(x - half, y - half, x + half, y + half, paint);
        }
    }

    /**
     * Entries are always joined by straight segments with no fill below; MPAndroidChart's line
     * data sets can also be drawn cubic or filled.
     */
    private void drawLine(Canvas canvas, q set) {
        List<o> entries = set.getEntries();
        if (entries.isEmpty()) {
            return;
        }
        path.reset();
        for (int k = 0; k < entries.size(); k++) {
            float x = xPixel(entries.get(k).mm());
            float y = yPixel(axisLeft, entries.get(k).lQ());
            if (k == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(set.getLineWidth()));
        paint.setColor(set.getColor());
        canvas.drawPath(path, paint);

        float radius = dp(set.getCircleSize());
        paint.setStyle(Paint.Style.FILL);
        for (o entry : entries) {
            float x = xPixel(entry.mm());
            float y = yPixel(axisLeft, entry.lQ());
            paint.setColor(set.getCircleColor());
            canvas.drawCircle(x, y, radius, paint);
            if (set.isDrawCircleHole()) {
                paint.setColor(Color.WHITE);
                canvas.drawCircle(x, y, radius / 2f, paint);
            }
        }
    }

    private void drawValues(Canvas canvas) {
        for (DataSet<? extends o> set : data.getAllDataSets()) {
            if (!set.isDrawValues()) {
                continue;
            }
            setText(textPaint, 9f, set.getColor(), Paint.Align.CENTER);
            for (o entry : set.getEntries()) {
                // Values are always printed with one decimal here; MPAndroidChart formats them
                // with the data set's value formatter.
                canvas.drawText(String.format(Locale.getDefault(), "%.1f", entry.lQ()), xPixel(entry.mm()),
                        yPixel(axisLeft, entry.lQ()) - dp(5), textPaint);
            }
        }
    }

    private void drawAxes(Canvas canvas, RectF content, int step) {
        float pad = dp(5);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(1));
        for (YAxis axis : new YAxis[] { axisLeft, axisRight }) {
            if (!axis.isEnabled()) {
                continue;
            }
            boolean left = axis == axisLeft;
            float edge = left ? content.left : content.right;
            if (axis.isDrawAxisLine()) {
                paint.setColor(axis.getAxisLineColor());
                canvas.drawLine(edge, content.top, edge, content.bottom, paint);
            }
            setText(textPaint, axis.getTextSize(), axis.getTextColor(),
                    left ? Paint.Align.RIGHT : Paint.Align.LEFT);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            float[] entries = axis.getEntries();
            for (int k = 0; k < entries.length; k++) {
                float y = yPixel(axis, entries[k]) - (fm.ascent + fm.descent) / 2f;
                canvas.drawText(axis.getFormattedLabel(k), left ? edge - pad : edge + pad, y, textPaint);
            }
        }
        if (xAxis.isEnabled()) {
            if (xAxis.isDrawAxisLine()) {
                paint.setColor(xAxis.getAxisLineColor());
                canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);
            }
            setText(textPaint, xAxis.getTextSize(), xAxis.getTextColor(), Paint.Align.CENTER);
            float y = content.bottom + pad - textPaint.getFontMetrics().ascent;
            List<String> labels = data.getXVals();
            for (int k = getLowestVisibleXIndex(); k <= getHighestVisibleXIndex(); k++) {
                if (k % step == 0) {
                    canvas.drawText(labels.get(k), xPixel(k), y, textPaint);
                }
            }
        }
    }

    private void drawDescriptionAndLegend(Canvas canvas, RectF content) {
        float pad = dp(5);
        if (description != null && description.length() > 0) {
            setText(textPaint, 9f, Color.DKGRAY, Paint.Align.RIGHT);
            canvas.drawText(description, content.right - pad, content.bottom - pad, textPaint);
        }
        if (!legend.isEnabled()) {
            return;
        }
        setText(textPaint, legend.getTextSize(), legend.getTextColor(), Paint.Align.LEFT);
        float size = dp(legend.getTextSize());
        float y = getHeight() - pad;
        float x = content.left;
        List<String> seen = new ArrayList<>();
        paint.setStyle(Paint.Style.FILL);
        for (DataSet<? extends o> set : data.getAllDataSets()) {
            String key = set.getLabel() + "#" + set.getColor();
            if (seen.contains(key)) {
                continue;
            }
            seen.add(key);
            paint.setColor(set.getColor());
            canvas.drawRect(x, y - size, x + size, y, paint);
            x += size + pad / 2f;
            String label = set.getLabel() == null ? "" : set.getLabel();
            canvas.drawText(label, x, y - pad / 4f, textPaint);
            x += textPaint.measureText(label) + pad * 2f;
        }
    }

    /** Fills, measures and lays out the marker view, then draws it moved by its offsets. */
    private void drawMarker(Canvas canvas) {
        if (markerView == null || !drawMarkerViews || highlightedEntry == null) {
            return;
        }
        int xIndex = highlightedEntry.mm();
        if (xIndex < getLowestVisibleXIndex() || xIndex > getHighestVisibleXIndex()) {
            return;
        }
        float x = xPixel(xIndex);
        float y = yPixel(axisLeft, highlightedEntry.lQ());
        markerView.b(highlightedEntry, highlight.getDataSetIndex());
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        markerView.measure(unspecified, unspecified);
        markerView.layout(0, 0, markerView.getMeasuredWidth(), markerView.getMeasuredHeight());
        canvas.save();
        canvas.translate(x + markerView.getXOffset(), y + markerView.getYOffset());
        markerView.draw(canvas);
        canvas.restore();
    }
}
