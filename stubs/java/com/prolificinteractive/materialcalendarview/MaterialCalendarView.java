/*
 * Stand-in for material-calendarview's MaterialCalendarView: a vertical LinearLayout holding a
 * title row (previous arrow, month title, next arrow), a weekday header row and a 6x7 grid of
 * day TextViews for the shown month. Tapping an enabled day selects it and tells the
 * OnDateChangedListener; each shown day gets the spans of the decorators that want it.
 * IA() is the library's invalidateDecorators as the code writes it.
 */
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.format.TitleFormatter;
import com.prolificinteractive.materialcalendarview.format.WeekDayFormatter;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Months change only through the two arrow cells, unlike the library's view, which also pages
 * between months by swiping.
 */
public class MaterialCalendarView extends LinearLayout {

    private static final int DEFAULT_TILE_DP = 44;

    private final LinearLayout titleRow;
    private final TextView previousButton;
    private final TextView nextButton;
    private final TextView title;
    private final TextView[] weekDayViews = new TextView[7];
    private final TextView[] dayViews = new TextView[42];
    private final List<DayViewDecorator> decorators = new ArrayList<>();
    private final int firstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();

    private Calendar month;
    private CalendarDay selectedDate;
    private CalendarDay minDate;
    private CalendarDay maxDate;
    private boolean showOtherDates = false;
    /**
     * This grey is a fixed default, unlike the library, which takes its default selection colour
     * from the theme's accent colour.
     */
    private int selectionColor = 0xFF777777;
    private int tileSize;
    private OnDateChangedListener listener;
    private TitleFormatter titleFormatter = new TitleFormatter() {
        @Override
        public CharSequence format(CalendarDay day) {
            return new SimpleDateFormat("LLLL yyyy").format(day.getDate());
        }
    };
    private WeekDayFormatter weekDayFormatter = new WeekDayFormatter() {
        @Override
        public CharSequence format(int dayOfWeek) {
            return new DateFormatSymbols().getShortWeekdays()[dayOfWeek];
        }
    };

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        // The attributes go only to LinearLayout, so every setting starts at the field defaults,
        // unlike the library's MaterialCalendarView, which reads its own XML attributes such as
        // selection colour, tile size and showing other dates.
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        tileSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_TILE_DP,
                context.getResources().getDisplayMetrics());

        titleRow = new LinearLayout(context);
        titleRow.setGravity(Gravity.CENTER_VERTICAL);
        previousButton = newCell("\u2039");
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        nextButton = newCell("\u203A");
        previousButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        nextButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        previousButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                month.add(Calendar.MONTH, -1);
                refresh();
            }
        });
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                month.add(Calendar.MONTH, 1);
                refresh();
            }
        });
        titleRow.addView(previousButton);
        titleRow.addView(title, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        titleRow.addView(nextButton);
        addView(titleRow);

        LinearLayout header = new LinearLayout(context);
        for (int i = 0; i < 7; i++) {
            weekDayViews[i] = newCell("");
            header.addView(weekDayViews[i]);
        }
        addView(header, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        OnClickListener dayClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedDate = (CalendarDay) v.getTag();
                refresh();
                if (listener != null) {
                    listener.onDateChanged(MaterialCalendarView.this, selectedDate);
                }
            }
        };
        for (int row = 0; row < 6; row++) {
            LinearLayout week = new LinearLayout(context);
            for (int col = 0; col < 7; col++) {
                TextView cell = newCell("");
                cell.setOnClickListener(dayClick);
                dayViews[row * 7 + col] = cell;
                week.addView(cell);
            }
            addView(week, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }

        month = Calendar.getInstance();
        month.clear();
        CalendarDay today = new CalendarDay();
        month.set(today.year, today.month, 1);
        applyTileSize();
        refresh();
    }

    private TextView newCell(String text) {
        TextView cell = new TextView(getContext());
        cell.setGravity(Gravity.CENTER);
        cell.setText(text);
        return cell;
    }

    public void setOnDateChangedListener(OnDateChangedListener listener) {
        this.listener = listener;
    }

    public void setShowOtherDates(boolean showOtherDates) {
        this.showOtherDates = showOtherDates;
        refresh();
    }

    public void setDateTextAppearance(int resId) {
        for (TextView cell : dayViews) {
            cell.setTextAppearance(resId);
        }
        refresh();
    }

    /** Selects the day of date and shows its month; the listener is not called. */
    public void setSelectedDate(Date date) {
        selectedDate = CalendarDay.from(date);
        month.clear();
        month.set(selectedDate.year, selectedDate.month, 1);
        refresh();
    }

    public CalendarDay getSelectedDate() {
        return selectedDate;
    }

    public void setMinimumDate(Date date) {
        minDate = date == null ? null : CalendarDay.from(date);
        refresh();
    }

    public void setMaximumDate(Date date) {
        maxDate = date == null ? null : CalendarDay.from(date);
        refresh();
    }

    public void setSelectionColor(int color) {
        selectionColor = color;
        refresh();
    }

    public void setTitleFormatter(TitleFormatter formatter) {
        titleFormatter = formatter;
        refresh();
    }

    public void setWeekDayFormatter(WeekDayFormatter formatter) {
        weekDayFormatter = formatter;
        refresh();
    }

    public void addDecorators(DayViewDecorator... decorators) {
        Collections.addAll(this.decorators, decorators);
        refresh();
    }

    /** Width and height in px of every tile: arrows, weekday labels and days. */
    public void setTileSize(int size) {
        tileSize = size;
        applyTileSize();
        requestLayout();
    }

    /** invalidateDecorators: asks every decorator again and re-applies the spans. */
    public void IA() {
        refresh();
    }

    private void applyTileSize() {
        titleRow.setLayoutParams(new LayoutParams(7 * tileSize, tileSize));
        previousButton.setLayoutParams(new LayoutParams(tileSize, tileSize));
        nextButton.setLayoutParams(new LayoutParams(tileSize, tileSize));
        for (TextView v : weekDayViews) {
            v.setLayoutParams(new LayoutParams(tileSize, tileSize));
        }
        for (TextView v : dayViews) {
            v.setLayoutParams(new LayoutParams(tileSize, tileSize));
        }
    }

    private boolean inRange(CalendarDay day) {
        return (minDate == null || day.key() >= minDate.key())
                && (maxDate == null || day.key() <= maxDate.key());
    }

    private void refresh() {
        int shownMonth = month.get(Calendar.YEAR) * 100 + month.get(Calendar.MONTH);
        title.setText(titleFormatter.format(CalendarDay.from(month.getTime())));
        previousButton.setVisibility(minDate == null || minDate.year * 100 + minDate.month < shownMonth
                ? VISIBLE : INVISIBLE);
        nextButton.setVisibility(maxDate == null || maxDate.year * 100 + maxDate.month > shownMonth
                ? VISIBLE : INVISIBLE);

        for (int i = 0; i < 7; i++) {
            weekDayViews[i].setText(weekDayFormatter.format((firstDayOfWeek - 1 + i) % 7 + 1));
        }

        Calendar c = (Calendar) month.clone();
        int lead = (c.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
        c.add(Calendar.DATE, -lead);
        for (int i = 0; i < 42; i++, c.add(Calendar.DATE, 1)) {
            CalendarDay day = CalendarDay.from(c.getTime());
            TextView cell = dayViews[i];
            cell.setTag(day);
            boolean inMonth = day.year * 100 + day.month == shownMonth;
            if (!inMonth && !showOtherDates) {
                cell.setVisibility(INVISIBLE);
                cell.setText("");
                continue;
            }
            cell.setVisibility(VISIBLE);
            boolean enabled = inRange(day);
            cell.setEnabled(enabled);
            cell.setAlpha(enabled && inMonth ? 1f : 0.4f);
            if (day.equals(selectedDate)) {
                ShapeDrawable selection = new ShapeDrawable(new OvalShape());
                selection.getPaint().setColor(selectionColor);
                cell.setBackground(selection);
            } else {
                cell.setBackground(null);
            }

            DayViewFacade facade = new DayViewFacade();
            for (DayViewDecorator decorator : decorators) {
                if (decorator.shouldDecorate(day)) {
                    decorator.decorate(facade);
                }
            }
            SpannableString text = new SpannableString(String.valueOf(day.day));
            for (Object span : facade.spans) {
                text.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            cell.setText(text);
        }
    }
}
