/*
 * Shows each HotCityModel of the caller's LinkedList as one row with its city name; the list is
 * held by reference, so the caller's changes appear after a notify.
 */
package com.ixsadex.weathernow.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixsadex.weathernow.App;
import com.ixsadex.weathernow.R;
import com.ixsadex.weathernow.network.model.HotCityModel;

import java.util.LinkedList;

/**
 * The hot cities offered before a search: one name per row.
 */
public class HotCityAdapter extends BaseAdapter {
    private App mContext;
    private LinkedList<HotCityModel> list;

    public HotCityAdapter(LinkedList<HotCityModel> list, App context) {
        this.list = list;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Rows are recycled without a holder, so the name view is looked up again on every bind.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.hot_city_item, parent, false);
        }
        TextView name = (TextView) view.findViewById(R.id.hot_city_name);
        // LinkedList.get walks the list from its nearer end, so each bind costs up to half the
        // list's length.
        name.setText(list.get(position).getCityName());
        return view;
    }
}
