// Stand-in for huanghaibin's CalendarView (com.haibin.calendarview): a month grid of TextViews (weeks start
// on Sunday) under an optional WeekBar; marked days (schemes) show their text on their colour; the month is
// changed by scrollToPre/scrollToNext, which select the 1st of the new month (today in the current month)
// and tell the listeners. Lunar dates are not shown, so the lunar colours of setTextColor are not used.
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class CalendarView extends LinearLayout {

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnYearChangeListener {
        void onYearChange(int year);
    }

    private static final int WEEK_START = 1;

    private final LinearLayout monthGrid;
    private WeekBar weekBar;
    private int shownYear;
    private int shownMonth;
    private Calendar selected;
    private boolean fixMode;
    private Map<String, Calendar> schemes = new HashMap<>();
    private int currentDayColor = 0xFFFF0000;
    private int curMonthColor = 0xFF333333;
    private int otherMonthColor = 0xFFCFCFCF;
    private OnMonthChangeListener monthChangeListener;
    private OnYearChangeListener yearChangeListener;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        monthGrid = new LinearLayout(context);
        monthGrid.setOrientation(VERTICAL);
        addView(monthGrid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        shownYear = getCurYear();
        shownMonth = getCurMonth();
        selected = day(shownYear, shownMonth, getCurDay());
        showMonth();
    }

    public int getCurYear() {
        return java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
    }

    public int getCurMonth() {
        return java.util.Calendar.getInstance().get(java.util.Calendar.MONTH) + 1;
    }

    public int getCurDay() {
        return java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH);
    }

    public Calendar getSelectedCalendar() {
        return selected;
    }

    // Always six weeks in the grid, whatever the month.
    public void setFixMode() {
        fixMode = true;
        showMonth();
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        monthChangeListener = listener;
    }

    public void setOnYearChangeListener(OnYearChangeListener listener) {
        yearChangeListener = listener;
    }

    /**
     * smoothScroll is ignored and the grid is rebuilt at once, where the library animates the
     * change when it is true.
     */
    public void scrollToPre(boolean smoothScroll) {
        if (shownMonth == 1) {
            changeMonth(shownYear - 1, 12);
        } else {
            changeMonth(shownYear, shownMonth - 1);
        }
    }

    public void scrollToNext(boolean smoothScroll) {
        if (shownMonth == 12) {
            changeMonth(shownYear + 1, 1);
        } else {
            changeMonth(shownYear, shownMonth + 1);
        }
    }

    public final void setWeekBar(Class<?> cls) {
        WeekBar bar;
        try {
            bar = (WeekBar) cls.getConstructor(Context.class).newInstance(getContext());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot make the week bar " + cls.getName(), e);
        }
        if (weekBar != null) {
            removeView(weekBar);
        }
        weekBar = bar;
        addView(bar, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        bar.onWeekStartChange(WEEK_START);
        bar.onDateSelected(selected, WEEK_START, false);
    }

    public final void setSchemeDate(Map<String, Calendar> schemeDates) {
        schemes = schemeDates;
        showMonth();
    }

    public void setTextColor(int currentDayTextColor, int curMonthTextColor, int otherMonthTextColor,
                             int curMonthLunarTextColor, int otherMonthLunarTextColor) {
        currentDayColor = currentDayTextColor;
        curMonthColor = curMonthTextColor;
        otherMonthColor = otherMonthTextColor;
        showMonth();
    }

    private void changeMonth(int year, int month) {
        boolean yearChanged = year != shownYear;
        shownYear = year;
        shownMonth = month;
        boolean current = year == getCurYear() && month == getCurMonth();
        selected = day(year, month, current ? getCurDay() : 1);
        showMonth();
        if (weekBar != null) {
            weekBar.onDateSelected(selected, WEEK_START, false);
        }
        if (yearChanged && yearChangeListener != null) {
            yearChangeListener.onYearChange(year);
        }
        if (monthChangeListener != null) {
            monthChangeListener.onMonthChange(year, month);
        }
    }

    private void showMonth() {
        monthGrid.removeAllViews();
        java.util.Calendar date = java.util.Calendar.getInstance();
        date.clear();
        date.set(shownYear, shownMonth - 1, 1);
        int leading = date.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY;
        int days = date.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        int weeks = fixMode ? 6 : (leading + days + 6) / 7;
        date.add(java.util.Calendar.DAY_OF_MONTH, -leading);
        String today = day(getCurYear(), getCurMonth(), getCurDay()).toString();
        for (int w = 0; w < weeks; w++) {
            LinearLayout row = new LinearLayout(getContext());
            for (int d = 0; d < 7; d++) {
                Calendar cell = day(date.get(java.util.Calendar.YEAR), date.get(java.util.Calendar.MONTH) + 1,
                        date.get(java.util.Calendar.DAY_OF_MONTH));
                // Cells take no clicks, so a tap never changes the selected day, unlike the
                // library, where tapping a day selects it.
                TextView view = new TextView(getContext());
                view.setGravity(Gravity.CENTER);
                Calendar scheme = schemes.get(cell.toString());
                if (scheme == null) {
                    view.setText(String.valueOf(cell.getDay()));
                } else {
                    view.setText(cell.getDay() + "\n" + scheme.getScheme());
                    view.setBackgroundColor(scheme.getSchemeColor());
                }
                if (cell.getMonth() != shownMonth) {
                    view.setTextColor(otherMonthColor);
                } else if (cell.toString().equals(today)) {
                    view.setTextColor(currentDayColor);
                } else {
                    view.setTextColor(curMonthColor);
                }
                row.addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
                date.add(java.util.Calendar.DAY_OF_MONTH, 1);
            }
            monthGrid.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private static Calendar day(int year, int month, int day) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        return calendar;
    }
}
