package com.dradavel.haoyunlai.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dradavel.haoyunlai.util.DateUtil;

import java.util.Date;

/**
 * A date field of the period-change dialog: shows its date, or its hint while it has none.
 */
public class DatePickerCard extends TextView {

    private Date date = null;

    public DatePickerCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
        setText(DateUtil.formatDate(date));
    }
}
