/*
 * Adapts a list of colour resource ids to ViewPager2 pages, each inflating a page with a
 * background and a vertical RecyclerView. myDailyAdapters holds one DailyAdapter per colour,
 * indexed by page position. Callers give a page its rows through changejsdata on that adapter, and
 * binding a page attaches the adapter to its list. Because colors is shared with the caller and
 * can grow, getItemCount tops up the adapters before reporting the count, so binding never indexes
 * past the list.
 */
package com.ixsadex.weathernow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixsadex.weathernow.R;
import com.ixsadex.weathernow.util.Common;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of Fragment6's ViewPager2: one page per colour (a colour resource id, used as the page
 * background), each with a daily forecast list. Each page's list adapter exists from the start
 * (one per colour, more when colours are added), so a reply can be handed to a page that has not
 * been shown yet.
 */
public class ClassicIndexViewPagerAdapter extends RecyclerView.Adapter<ClassicIndexViewPagerAdapter.ViewHolder> {
    private Context mContext;
    private List<Integer> colors;
    /**
     * Public so the owning fragment can reach a page's adapter by position.
     */
    public List<DailyAdapter> myDailyAdapters = new ArrayList<>();

    public ClassicIndexViewPagerAdapter(Context context, List<Integer> colors, ViewPager2 viewPager2) {
        this.mContext = context;
        this.colors = colors;
        addDailyAdapters();
    }

    // colors is the caller's list, which grows on each pull to refresh
    private void addDailyAdapters() {
        // Only ever adds, so existing adapters and their data are kept when colours are appended.
        while (myDailyAdapters.size() < colors.size()) {
            myDailyAdapters.add(new DailyAdapter());
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout bg;
        RecyclerView dailyList;

        public ViewHolder(View view) {
            super(view);
            bg = (LinearLayout) view.findViewById(R.id.classic_index_page_bg);
            dailyList = (RecyclerView) view.findViewById(R.id.classic_index_daily_list);
            dailyList.setLayoutManager(new LinearLayoutManager(view.getContext()));
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.classic_index_page, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // colors holds resource ids, not colour values.
        holder.bg.setBackgroundResource(colors.get(position));
        // A recycled holder simply gets the adapter for its new position.
        holder.dailyList.setAdapter(myDailyAdapters.get(position));
    }

    @Override
    public int getItemCount() {
        // Runs before any bind at the new count, keeping myDailyAdapters at least as long as
        // colors.
        addDailyAdapters();
        return colors.size();
    }

    /**
     * One page's days, from chartLine rows (time, wp_decode, max_tem, min_tem).
     */
    public static class DailyAdapter extends RecyclerView.Adapter<DailyAdapter.ViewHolder> {
        /**
         * Starts empty, so a page shown before data arrives lists nothing.
         */
        private JSONArray mData = new JSONArray();

        public void changejsdata(JSONArray mData) {
            // Only replaces the rows; the list redraws when the caller notifies this adapter.
            this.mData = mData;
        }

        static class ViewHolder extends RecyclerView.ViewHolder {
            TextView date;
            TextView weather;
            TextView temperature;

            public ViewHolder(View view) {
                super(view);
                date = (TextView) view.findViewById(R.id.classic_daily_date);
                weather = (TextView) view.findViewById(R.id.classic_daily_weather);
                temperature = (TextView) view.findViewById(R.id.classic_daily_temperature);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.classic_index_daily_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            JSONObject day = mData.getJSONObject(position);
            holder.date.setText(day.getString("time"));
            holder.weather.setText(new Common().getWeatherCodeDescription(day.getString("wp_decode")));
            // For example, max 30 and min 22 give "30°~~22°".
            holder.temperature.setText(day.getString("max_tem") + "°~~" + day.getString("min_tem") + "°");
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }
    }
}
