// Stand-in for huanghaibin's CalendarLayout (com.haibin.calendarview): the layout that holds a CalendarView
// (a plain vertical LinearLayout here).
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CalendarLayout extends LinearLayout {

    public CalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
