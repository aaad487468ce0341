/*
 * Week header for the calendar view. It inflates its own weekday labels, relabels them when the
 * first day of the week changes, and highlights the column of the selected date. The selection is
 * tracked by remembering the index of the last highlighted child.
 */
package com.ixsadex.weathernow.rili;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.WeekBar;
import com.ixsadex.weathernow.R;

public class VnmWeekBar extends WeekBar {
    /**
     * Starts at 0, so the first onDateSelected call clears column 0 before it highlights the new
     * column.
     */
    private int mPreSelectedIndex;


    public VnmWeekBar(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.vnm_week_bar, this, true);
        setBackgroundColor(0xFFFFFFFF);
    }

    @Override
    protected void onDateSelected(Calendar calendar, int weekStart, boolean isClick) {
        getChildAt(mPreSelectedIndex).setSelected(false);
        int viewIndex = getViewIndexByCalendar(calendar, weekStart);
        getChildAt(viewIndex).setSelected(true);
        mPreSelectedIndex = viewIndex;
    }

    @Override
    protected void onWeekStartChange(int weekStart) {
        for (int i = 0; i < getChildCount(); i++) {
            // Every child from the inflated layout is cast to TextView, one per weekday column.
            TextView tv = (TextView) getChildAt(i);
            tv.setText(getWeekString(i, weekStart));
        }
    }

    // Shifts the week label index so the first column matches the week start.
    private String getWeekString(int day, int weekStart) {
        String[] weeks = getContext().getResources().getStringArray(R.array.week);
        if (weekStart == 1) return weeks[day];
        // With weekStart 2, labels shift forward one, so column 0 shows weeks[1] and column 6
        // wraps to weeks[0]. With any other value, they shift back, so column 0 shows weeks[6].
        if (weekStart == 2) return weeks[day == 6 ? 0 : day + 1];
        return weeks[day == 0 ? 6 : day - 1];
    }

    private static int dipToPx(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
