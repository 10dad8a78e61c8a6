package com.dradavel.haoyunlai.chart;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.c.i;
import com.github.mikephil.charting.d.o;
import com.dradavel.haoyunlai.R;

import java.text.SimpleDateFormat;

/**
 * Marker view showing the temperature and day of a chart entry
 * 
 */
public class TemperatureMarker extends i
{
    private final TextView tempText;
    private final TextView dayText;
    private final ChartDataBuilder dataBuilder;

    /**
     * The layout must contain the marker_temp and marker_day views.
     */
    public TemperatureMarker(Context context, int layoutResource, ChartDataBuilder dataBuilder)
    {
        super(context, layoutResource);
        this.dataBuilder = dataBuilder;
        tempText = (TextView) findViewById(R.id.marker_temp);
        dayText = (TextView) findViewById(R.id.marker_day);
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void b(o e, int dataSetIndex)
    {
        SimpleDateFormat sf = new SimpleDateFormat("MM/dd");
        tempText.setText(String.format("%.2f", e.lQ()));
        // Requires getDayItem to return an item for every entry's mm() value; there is no null
        // check here.
        dayText.setText(sf.format(dataBuilder.getDayItem(e.mm()).getDate()));
    }

    @Override
    public int getXOffset()
    {
        // this will center the marker-view horizontally
        return -(getWidth() / 2);
    }

    /**
     * With a height of 50 this gives -60, which leaves a gap of 20% of the height between the
     * marker and the point.
     */
    @Override
    public int getYOffset()
    {
        // this will cause the marker-view to be above the selected value
        return (int) (-getHeight() * 1.2);
    }
}
