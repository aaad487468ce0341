/*
 * Dialog showing a month calendar with the user's check-in days marked. The constructor takes a
 * JSONArray of check-in records. onCreate finds the views and wires month navigation and the month
 * and year listeners. initData then turns each record's create_time into a marked day, shows the
 * record count, and switches the check-in button to its checked state when today is among the
 * records. onMonthChange and onYearChange keep the header text in step as the calendar scrolls.
 */
package com.ixsadex.weathernow.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;
import com.ixsadex.weathernow.ACache;
import com.ixsadex.weathernow.App;
import com.ixsadex.weathernow.R;
import com.ixsadex.weathernow.rili.VnmWeekBar;

import java.util.HashMap;
import java.util.Map;

public class CheckInRiliDialog extends Dialog implements CalendarView.OnMonthChangeListener,
        CalendarView.OnYearChangeListener {

    private Context context;
    private CheckInRiliDialogListener listener;

    public interface CheckInRiliDialogListener {
        void back(Boolean bl);
    }

    public CheckInRiliDialog(Context context, int themeResId, JSONArray check_in_rili, CheckInRiliDialogListener listener) {
        super(context, themeResId);
        this.context = context;
        this.listener = listener;
        // Each record must carry a create_time string; the array is read only in initData.
        this.check_in_rili = check_in_rili;

    }

    CalendarView mCalendarView;
    CalendarLayout mCalendarLayout;
    RelativeLayout mRelativeTool;
    TextView mTextCurrentDay, mTextMonthDay, check_in_days, now_check_in;
    RelativeLayout last_month, next_month;
    JSONArray check_in_rili;
    ACache mCache;
    /**
     * Year of the selected calendar, refreshed on every month change.
     */
    private int mYear;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_check_in_rili);
        // close must be found here because initListener wires it later in onCreate.
        this.close = (ImageView) findViewById(R.id.close);
        ACache mCache = ACache.get(App.getContext());
        mCache.getAsString("lang").equals("chn");
        mCalendarView = (CalendarView) findViewById(R.id.calendarView);
        check_in_days = (TextView) findViewById(R.id.check_in_days);
        mTextMonthDay = (TextView) findViewById(R.id.tv_month_day);
        last_month = (RelativeLayout) findViewById(R.id.last_month);
        next_month = (RelativeLayout) findViewById(R.id.next_month);
        now_check_in = (TextView) findViewById(R.id.now_check_in);
        mCalendarLayout = (CalendarLayout) findViewById(R.id.calendarLayout);

        // The header starts from the calendar's current month and day.
        mYear = mCalendarView.getCurYear();
        mTextMonthDay.setText(mCalendarView.getCurMonth() + "月" + mCalendarView.getCurDay() + "日");
        mCalendarView.setFixMode();
        mCalendarView.setOnMonthChangeListener(this);
        mCalendarView.setOnYearChangeListener(this);
        last_month.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The arrows scroll by one month with animation; the resulting change comes back
                // through onMonthChange.
                mCalendarView.scrollToPre(true);

            }
        });
        next_month.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                mCalendarView.scrollToNext(true);
            }
        });


        mCalendarView.setWeekBar(VnmWeekBar.class);
        // initData must run after all view lookups because it writes to check_in_days,
        // now_check_in and the calendar.
        initData();
        initListener();
    }

    ImageView close;
    private void initListener() {
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.back(true);
                dismiss();
            }
        });
        listener.back(true);
    }


    @SuppressLint("SetTextI18n")
    @Override
    public void onMonthChange(int year, int month) {
        Log.e("onMonthChange", "  -- " + year + "  --  " + month);
        Calendar calendar = mCalendarView.getSelectedCalendar();
        // Month 7 shows as "7/" followed by the year.
        mTextMonthDay.setText(month + "/" + year);
        mYear = calendar.getYear();
    }



    /**
     * 年份改变事件
     *
     * @param year 年份
     */
    @Override
    public void onYearChange(int year) {
        mTextMonthDay.setText(String.valueOf(year));
        Log.e("onYearChange", " 年份变化 " + year);
    }

    protected void initData() {
        Map<String, Calendar> map = new HashMap<>();
        System.out.println("CheckInRiliResult" + check_in_rili.size());
        for (int i = 0; i < check_in_rili.size(); i++) {
            String time = check_in_rili.getJSONObject(i).getString("create_time");
            // create_time is read by fixed positions: characters 0-3 give the year, 5-6 the month
            // and 8-9 the day. It must start in yyyy-MM-dd form, or substring or parseInt throws.
            int year = Integer.parseInt(time.substring(0, 4));
            int month = Integer.parseInt(time.substring(5, 7));
            int day = Integer.parseInt(time.substring(8, 10));
            System.out.println("CheckInRiliResult" + year + month + day);
            // A record on the calendar's current day marks today as checked in; duplicate records
            // for today just call today_checked_in again.
            if (day == mCalendarView.getCurDay() && year == mCalendarView.getCurYear() && month == mCalendarView.getCurMonth()) {
                System.out.println("CheckInRiliResult" + mCalendarView.getCurDay());
                today_checked_in();
            }

            // Each day goes into the scheme map under the string form of a calendar built for it,
            // and the value carries the color and text for that day.
            map.put(getSchemeCalendar(year, month, day, 0xFFFF8338, "签").toString(),
                    getSchemeCalendar(year, month, day, 0xFFFFB07C, "签"));
        }
        // Shows the number of records, not of distinct days, padded with a space on each side.
        check_in_days.setText(" "+check_in_rili.size()+" ");
        mCalendarView.setSchemeDate(map);
    }

    private Calendar getSchemeCalendar(int year, int month, int day, int color, String text) {
        Calendar calendar = new Calendar();

        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setSchemeColor(color);//如果单独标记颜色、则会使用这个颜色
        calendar.setCurrentDay(true);
        calendar.setScheme(text);

        return calendar;
    }

    /**
     * Disables the check-in button, shows the checked-in text and stroke background, and recolors
     * the calendar text; initData calls it for each record dated today.
     */
    public void today_checked_in(){
        now_check_in.setClickable(false);
        now_check_in.setText(context.getString(R.string.now_checked_in));
        now_check_in.setBackground(context.getResources().getDrawable(R.drawable.now_checked_stroke));
        mCalendarView.setTextColor(0xFFFFFFFF,
                0xFF333333,
                0xFFCFCFCF,
                0xFFE1E1E1,
                0xFFE1E1E1);
    }
}
