package com.dradavel.omron.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

@SuppressWarnings({"DeprecatedIsStillUsed", "WeakerAccess"})
public class Reading {

    // Temperature
    private final double temperature;

    // Year
    private final int year;

    // Month
    private final int month;

    // Day
    private final int day;

    // Hour
    private final int hour;

    // Minute
    private final int minute;

    // Memory address of the reading
    private final int address;

    @Override
    public final String toString() {
        // Fields joined by '_', with a trailing '_'.
        return address + "_" +
                year + "_" +
                month + "_" +
                day + "_" +
                hour + "_" +
                minute + "_" +
                temperature + "_";
    }

    // Returns the text string of a reading's date
    public String getDateTimeString() {
        return year + "/" + month + "/" + day + " " + hour + ":" + minute;
    }

    public String getDateString() {
        return year + "-" + month + "-" + day;
    }

    // Returns the temperature's value of a reading
    public double getTemperature() {
        // Locale.US keeps '.' as the separator, so parseDouble works in any default locale.
        // Rounding to two decimals also hides the float error from 0.84f.
        return Double.parseDouble(new DecimalFormat("##.00", DecimalFormatSymbols.getInstance(Locale.US)).format(temperature));
    }

    // Returns the address of a memory location
    public int getAddress() {
        return address;
    }

    // Reading object constructor
    public Reading(byte temperatureH, byte temperatureL, byte tempHExtra, byte tempLExtra,
                   byte year, byte month, byte day, byte hour, byte minutes, int address) {
        super();
        // Temperature rounded to two decimals, minus a fixed offset
        DecimalFormat df = new DecimalFormat("##.00", DecimalFormatSymbols.getInstance(Locale.US));
        //temperature reading
        double temp1 = Double.parseDouble(df.format(((float) (temperatureH * 256) + nf.nf26(new byte[]{temperatureL, month, day}))/100.0f))-0.84f;
        //Temperature extra reading
        double temp2 = Double.parseDouble(df.format(((float)(tempHExtra * 256) + nf.nf26(new byte[]{tempLExtra, month, day}))/100.0f))-0.84f;
        // out-of-range values are marked invalid
        if((temp1 <= 20) || (temp1 >= 50))
            temp1 = -1;
        if((temp2 <= 20) || (temp2 >= 50))
            temp2 = -1;
        // the extra reading is preferred when valid
        temperature = temp2>0? temp2 : temp1;

        // year is stored as an offset from 1986
        this.year = nf.nf27(new byte[]{hour, year}) + 1986;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minutes;
        this.address = address;
    }

    @Override
    public boolean equals(Object other) {
        boolean result = false;
        if (other != null && other instanceof Reading) {
            Reading reading = (Reading) other;
            // Equal when date-time text and address match and temperatures differ by less than
            // 0.01 (squared difference < 0.0001).
            result = this.getDateTimeString().equals(reading.getDateTimeString()) && ((this.getTemperature() - reading.getTemperature()) * (this.getTemperature() - reading.getTemperature()) < 0.0001);
            result = result && this.getAddress() == reading.getAddress();
        }
        return result;
    }

    @Override
    public int hashCode() {
        // address 300, temperature 36.5 -> 30000 + 3650 = 33650. The hundredths are truncated.
        return this.address * 100 + (int) (this.temperature * 100.0);
    }
}
