/*
 * Holds a set of weekdays as a bitmask, where bit i stands for the i-th entry of the days-of-week
 * string arrays, and renders that set as text. The value 127 has the low seven bits set and is
 * treated as every day; zero means no day.
 */
package com.htc.demoflo.demoflosettings;

import android.content.Context;

import com.htc.demoflo.R;

public class DaysOfWeek {
    public static final int EVERYDAY_VALUE = 127;
    /**
     * Only bits 0 to 6 map to days in getEnabledDays and in the text loop of getDaysText.
     */
    int bits;

    DaysOfWeek() {
        this(0);
    }

    DaysOfWeek(int bits) {
        this.bits = bits;
    }

    public int getBits() {
        return this.bits;
    }

    public String getDaysText(Context ctxt, boolean longValue) {
        StringBuilder builder = new StringBuilder();
        String days;
        if (this.bits == 0) {
            // An empty set reads as the never string in long form and as an empty string in short
            // form.
            days = longValue ? ctxt.getText(R.string.dfset_never).toString() : "";
        }
        else if (this.bits == EVERYDAY_VALUE) {
            days = ctxt.getText(R.string.dfset_every_day).toString();
        }
        else {
            // Set bits are counted first so that two or more days select the short names, and so
            // that separators go between items but not after the last one.
            int i = this.bits;
            int dayCount = 0;
            
            while (i > 0) {
                if ((i & 0x1) == 1) {
                    dayCount++;
                    
                }
                i >>= 1;
            }
            
            CharSequence[] entries = ctxt.getResources().getTextArray(
                    (dayCount > 1) ? R.array.dfset_days_of_week_short
                            : R.array.dfset_days_of_week);
            
            // For example, bits 5 (binary 101) gives dayCount 2 and short names, and the output is
            // entries[0], a separator, then entries[2].
            for (i = 0; i < 7; i++) {
                if ((this.bits & (1 << i)) != 0) {
                    builder.append(entries[i]);
                    dayCount--;
                    if (dayCount > 0) {
                        builder.append(ctxt.getText(R.string.dfset_day_concat));
                    }
                }
            }
            days = builder.toString();
        }
        return days;
    }

    public void setBits(int bits) {
        this.bits = bits;
    }

    public void setDay(int day, boolean value) {
        if (value) {
            this.bits |= (1 << day);
        }
        else {
            // Clears only the one bit. For day 2 the mask is every bit except the one worth 4.
            this.bits &= ~(1 << day);
        }
    }

    public boolean isDayEnabled(int day) {
        // True when that day's bit is set; for example, bits 5 with day 2 gives 5 & 4 = 4, which
        // is enabled.
        return (this.bits & (1 << day)) > 0;
    }

    public boolean[] getEnabledDays() {
        boolean[] list = new boolean[7];
        for (int i = 0; i < 7; i++) {
            list[i] = isDayEnabled(i);
        }
        return list;
    }
}
