package com.bridezo.apps.android.cosplanner.utils;

import java.util.Calendar;

/**
 * Plain hour (0-23) and minute holder. A new instance holds the current time.
 */
public class BasicTime {

    private int hour;
    private int minute;

    public BasicTime() {
        Calendar c = Calendar.getInstance();
        // HOUR_OF_DAY gives 0 to 23; HOUR would give 0 to 11 and lose AM/PM.
        hour = c.get(Calendar.HOUR_OF_DAY);
        minute = c.get(Calendar.MINUTE);
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }
}
