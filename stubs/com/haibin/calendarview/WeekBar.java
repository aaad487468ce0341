// Stand-in for huanghaibin's WeekBar (com.haibin.calendarview): the row of weekday labels above the month
// grid. This base shows nothing; a subclass adds its labels and is told the week start and the selected day.
package com.haibin.calendarview;

import android.content.Context;
import android.widget.LinearLayout;

public class WeekBar extends LinearLayout {

    public WeekBar(Context context) {
        super(context);
    }

    protected void onDateSelected(Calendar calendar, int weekStart, boolean isClick) {
    }

    /**
     * Empty in this stub, so the week labels never change, unlike the library's WeekBar, which
     * relabels its child TextViews for the new week start.
     */
    protected void onWeekStartChange(int weekStart) {
    }

    // The column of the day's weekday; weekStart 1 = weeks start on Sunday, 2 = Monday, 7 = Saturday.
    protected int getViewIndexByCalendar(Calendar calendar, int weekStart) {
        java.util.Calendar date = java.util.Calendar.getInstance();
        date.clear();
        date.set(calendar.getYear(), calendar.getMonth() - 1, calendar.getDay());
        int week = date.get(java.util.Calendar.DAY_OF_WEEK) - 1;
        if (weekStart == 1) {
            return week;
        }
        if (weekStart == 2) {
            return week == 0 ? 6 : week - 1;
        }
        return week == 6 ? 0 : week + 1;
    }
}
