/*
 * Binds a list of IntegralInfoModel to integral_list_item rows, caching the three TextViews in a
 * ViewHolder tag so recycled rows skip the lookups. Each bind writes the description, the score
 * with a leading plus sign and the time text as given.
 */
package com.ixsadex.weathernow.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixsadex.weathernow.App;
import com.ixsadex.weathernow.R;
import com.ixsadex.weathernow.network.model.IntegralInfoModel;

import java.util.List;

/**
 * The points history: what each line was for, "+points" and when.
 */
public class IntegralAdapter extends BaseAdapter {
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            // No parent is used to inflate: MyIntegralActivity measures rows made with a null
            // convertView before the list lays them out.
            view = LayoutInflater.from(mContext).inflate(R.layout.integral_list_item, null);
            holder.description = view.findViewById(R.id.integral_description);
            holder.score = view.findViewById(R.id.integral_score);
            holder.time = view.findViewById(R.id.integral_time);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        IntegralInfoModel item = list.get(position);
        holder.description.setText(item.getDescription());
        // Concatenation turns the int into text, e.g. a score_num of 5 shows "+5" and 0 shows
        // "+0".
        holder.score.setText("+" + item.getScore_num());
        holder.time.setText(item.getCreate_time());
        return view;
    }

    /**
     * Non-static, so each holder also keeps a reference to its adapter; it only caches the row's
     * views.
     */
    class ViewHolder {
        TextView description;
        TextView score;
        TextView time;
    }

    /**
     * The caller's list, not a copy; getCount and getView read it live, so changes reach the
     * screen after notifyDataSetChanged.
     */
    private List<IntegralInfoModel> list;
    private App mContext;

    public IntegralAdapter(App context, List<IntegralInfoModel> list) {
        this.mContext = context;
        this.list = list;
    }
}
