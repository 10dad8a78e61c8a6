/*
 * Configures a CombinedChart of daily temperatures from a ChartDataBuilder. It builds a main
 * temperature line, one line per period group and per egg-period group, a bar set from the marker
 * entries and a scatter set, all indexed by the same day labels. setChart, setDataBuilder and
 * setLabels must all be called before init, which styles the chart, loads the data, positions it
 * at the builder's start date and writes month numbers into the two edge labels. The class
 * registers itself as the chart's value-selected and gesture listener: selection toggles marker
 * drawing, and the b(MotionEvent, float, float) callback keeps the edge labels in step with the
 * visible indexes.
 */
package com.dradavel.haoyunlai.chart;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.TextView;

import com.github.mikephil.charting.c.m;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.h;
import com.github.mikephil.charting.d.o;
import com.github.mikephil.charting.d.p;
import com.github.mikephil.charting.d.q;
import com.github.mikephil.charting.d.t;
import com.github.mikephil.charting.d.u;
import com.dradavel.haoyunlai.R;
import com.dradavel.haoyunlai.util.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TemperatureChart implements com.github.mikephil.charting.g.b_2, com.github.mikephil.charting.g.c
{

    public CombinedChart chart;
    /**
     * Gives a two-digit month number, such as "03", for both edge labels.
     */
    private final SimpleDateFormat monthFormat = new SimpleDateFormat("MM");
    private TextView startLabel;
    private TextView endLabel;
    private final Context context;
    private ChartDataBuilder dataBuilder;
    /**
     * Passed to setVisibleXRange and also treated by init as a count of days around the start
     * date.
     */
    private final float visibleRange;

    public TemperatureChart(Context context, float visibleRange)
    {
        this.context = context;
        this.visibleRange = visibleRange;
    }


    public void setChart(CombinedChart chart)
    {
        this.chart = chart;
    }

    public void setDataBuilder(ChartDataBuilder dataBuilder)
    {
        this.dataBuilder = dataBuilder;
    }

    public void setLabels(TextView startLabel, TextView endLabel)
    {
        this.startLabel = startLabel;
        this.endLabel = endLabel;
    }

    /**
     * Reads the chart, builder and labels, so all three setters must have been called first.
     */
    public void init()
    {
        configure(chart, dataBuilder);
        Calendar c = Calendar.getInstance();
        c.setTime(dataBuilder.getStartDate());
        // The start label shows the month half a range before the start date, truncated toward
        // zero: a range of 7 gives (int) -3.5 = -3 days.
        c.add(Calendar.DAY_OF_MONTH, (int) (-(visibleRange / 2f)));
        // The left padding comes from the viewport handler's mN() value, read after configure has
        // loaded data.
        startLabel.setPadding((int) chart.getViewPortHandler().mN(), 0, 0, 0);
        startLabel.setText(monthFormat.format(c.getTime()));
        // The end label date is the start label date plus the full range, for example -3 + 7 = 4
        // days after the start date for a range of 7.
        c.add(Calendar.DAY_OF_MONTH, (int) (visibleRange));
        // The right padding is the chart's right edge minus the viewport handler's mO() value.
        endLabel.setPadding(0, 0, (int) (chart.getRight() - chart.getViewPortHandler().mO()), 0);
        endLabel.setText(monthFormat.format(c.getTime()));
    }

    private void configure(CombinedChart chart, ChartDataBuilder dataBuilder)
    {
        // create a custom marker view
        TemperatureMarker mv = new TemperatureMarker(context, R.layout.chart_marker, dataBuilder);
        // The marker view gets the same data builder so it can look up the day item for a selected
        // entry.
        chart.setBackgroundColor(Color.WHITE);
        chart.setDescription("");
        chart.setHighlightEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setDrawBarShadow(false);
        chart.setDrawGridBackground(false);

        // Line sets come last in the draw order, so they are painted over the bars and scatter
        // points.
        chart.setDrawOrder(new com.github.mikephil.charting.charts.e[]
        { com.github.mikephil.charting.charts.e.BAR, com.github.mikephil.charting.charts.e.SCATTER,
          com.github.mikephil.charting.charts.e.LINE });


        // Double-tap zoom and scaling are both off, so the visible range set below is not changed
        // by the user.
        chart.setDoubleTapToZoomEnabled(false);
        // set the marker to the chart
        chart.setMarkerView(mv);
        chart.setScaleEnabled(false);
        chart.getLegend().setEnabled(false);

        chart.getAxisRight().setEnabled(false);

        chart.getAxisLeft().u(38.0f);
        chart.getAxisLeft().ac(true);
        chart.getAxisLeft().cE(Color.parseColor("#EEEEEE"));
        chart.getAxisLeft().t(35.01f);
        chart.getAxisLeft().ag(false);
        chart.getAxisLeft().cF(Color.parseColor("#EEEEEE"));
        chart.getAxisLeft().cI(6);
        chart.getAxisLeft().ae(false);
        chart.getAxisLeft().af(false);
        chart.getAxisLeft().setTextColor(context.getResources().getColor(R.color.ColorPrimary));
        chart.getAxisLeft().setTextSize(10f);
        chart.getAxisLeft().a(new com.github.mikephil.charting.i.i()
        {

            @Override
            public String A(float value)
            {
                // Uses the default locale, unlike the Locale.US format in the detail screen, so
                // the decimal separator follows the device setting.
                return String.format("%.2f", value);
            }
        });

        chart.getXAxis().ac(false);
        chart.getXAxis().setTextSize(8f);
        chart.getXAxis().cH(0);
        chart.getXAxis().ad(true);
        chart.getXAxis().cG(5);
        chart.getXAxis().cF(Color.parseColor("#EEEEEE"));

        // An empty no-data text means nothing is shown while the chart has no data.
        chart.setNoDataText("");

        // This object handles both value selection and gestures; see a(o, int, ...) and
        // b(MotionEvent, float, float).
        chart.setOnChartValueSelectedListener(this);

        chart.setOnChartGestureListener(this);

        // Data is loaded before the visible range and the first position are applied.
        setChartData(chart, dataBuilder);

        chart.setVisibleXRange(visibleRange);

        chart.invalidate();

        // set default visible
        SimpleDateFormat sf = new SimpleDateFormat("yyyy/MM/dd");
        // The builder's start date, formatted as yyyy/MM/dd, must be a key in dayIndex; its index
        // is where the chart is first positioned.
        int idx = dataBuilder.dayIndex.get(sf.format(dataBuilder.getStartDate()));
        chart.a(idx, 36.504997f, m.LEFT);
    }




    private void setChartData(CombinedChart chart, ChartDataBuilder dataBuilder)
    {
        // All three sub-data objects share these labels, so an x index points to the same day in
        // the line, bar and scatter layers.
        ArrayList<String> dayLabels = dataBuilder.getDayLabels();

        ArrayList<q> dataSets = new ArrayList<q>();
        buildLineDataSets(dataBuilder.getLineEntries(), dataSets);

        // bar chart
        com.github.mikephil.charting.d.b_2 barDataSet = new com.github.mikephil.charting.d.b_2(dataBuilder.getMarkerEntries(), "Weekend");
        // The bars use the same light grey as the grid lines.
        barDataSet.setColor(Color.parseColor("#EEEEEE"));

        barDataSet.ah(false);
        barDataSet.v(10);

        // scatter chart
        u scatterDataSet =
                new u(dataBuilder.getScatterEntries(), "Bar DataSet");
        scatterDataSet.setColor(Color.parseColor("#EE9922"));
        scatterDataSet.ah(false);
        scatterDataSet.a(h.SQUARE);
        scatterDataSet.z(7f);
        // combine all chart types into the main chart
        com.github.mikephil.charting.d.m allData =
                new com.github.mikephil.charting.d.m(dayLabels);

        // dataSets holds the main line first, then every group line, as filled by
        // buildLineDataSets.
        allData.a(new p(dayLabels, dataSets));
        allData.a(new com.github.mikephil.charting.d.a_2(dayLabels, barDataSet));
        allData.a(new t(dayLabels, scatterDataSet));
        chart.setData(allData);

    }

    /**
     * The first data set is the main temperature line. After it comes one set per period group and
     * then one per egg-period group. Each group is its own data set, so separate groups are never
     * joined into one line.
     */
    private void buildLineDataSets(ArrayList<o> lineDataEntries, ArrayList<q> dataSets)
    {
        q lineDataSet =
                new q(lineDataEntries, "Temperature");
        lineDataSet.setColor(context.getResources().getColor(R.color.ColorPrimary));
        lineDataSet.cP(context.getResources().getColor(R.color.ColorPrimary));
        lineDataSet.y(1.0f);
        lineDataSet.x(5f);
        lineDataSet.ai(false);
        lineDataSet.ah(false);

        // Added first, so the main line is data set index 0.
        dataSets.add(lineDataSet);

        List<ArrayList<o>> periodGroups = dataBuilder.getPeriodGroups();

        for (ArrayList<o> dataEntry : periodGroups)
        {
            // Each group changes only the label and colour; the width and other settings match the
            // main line.
            q flagLineDataSet = new q(dataEntry, "mc");
            flagLineDataSet.setColor(context.getResources().getColor(R.color.ColorMC));
            flagLineDataSet.cP(context.getResources().getColor(R.color.ColorMC));
            flagLineDataSet.y(1.0f);
            flagLineDataSet.x(5f);
            flagLineDataSet.ai(false);
            flagLineDataSet.ah(false);

            dataSets.add(flagLineDataSet);
        }

        List<ArrayList<o>> eggPeriodGroups = dataBuilder.getEggPeriodGroups();

        for (ArrayList<o> dataEntry : eggPeriodGroups)
        {
            q flagLineDataSet2 = new q(dataEntry, "ovu");
            flagLineDataSet2.setColor(context.getResources().getColor(R.color.ColorOvulation));
            flagLineDataSet2.cP(context.getResources().getColor(R.color.ColorOvulation));
            flagLineDataSet2.y(1.0f);
            flagLineDataSet2.x(5f);
            flagLineDataSet2.ai(false);
            flagLineDataSet2.ah(false);
            dataSets.add(flagLineDataSet2);
        }
    }

    /**
     * Empty; of the listener callbacks here, only a(o, int, ...) and b(MotionEvent, float, float)
     * do any work.
     */
    @Override
    public void mB()
    {
    }



    @Override
    public void v(MotionEvent me)
    {

    }

    @Override
    public void w(MotionEvent me)
    {

    }

    @Override
    public void x(MotionEvent me)
    {

    }

    @Override
    public void a(MotionEvent me, MotionEvent me1, float f, float f1)
    {

    }

    @Override
    public void a(MotionEvent me, float f, float f1)
    {

    }

    /**
     * Reads the lowest and highest visible x indexes and shows their months; an index with no day
     * item leaves that label unchanged.
     */
    private void updateLabels()
    {
        int from = chart.getLowestVisibleXIndex();
        int to = chart.getHighestVisibleXIndex();
        CalendarDayItem item = dataBuilder.getDayItem(from);
        if (item != null)
        {
            startLabel.setText(monthFormat.format(item.getDate()));
        }

        item = dataBuilder.getDayItem(to);
        if (item != null)
        {
            endLabel.setText(monthFormat.format(item.getDate()));
        }
    }


    @Override
    public void a(o e, int dataSetIndex,
            com.github.mikephil.charting.i.c h)
    {

        // Markers show only for entries whose lQ() value lies within 35.5 to 37.5 inclusive: 36.8
        // shows one, 38.0 hides it.
        if (e.lQ() >= 35.5f && e.lQ() <= 37.5f)
        {
            chart.setDrawMarkerViews(true);
        }
        else
        {
            chart.setDrawMarkerViews(false);

        }
        // Logged on every selection, whether or not the marker is shown.
        Logger.logWithTag("CustomChart", "Read temperature dot event");

    }

    /**
     * Refreshes the edge month labels for the newly visible indexes, then redraws.
     */
    @Override
    public void b(MotionEvent me, float distanceX, float distanceY)
    {
        updateLabels();
        chart.invalidate();
    }

    /**
     * Replaces the chart data from the builder's current contents; the styling, visible range and
     * position from configure are not reapplied here.
     */
    public void invalidate()
    {
        setChartData(chart, dataBuilder);

    }

}
