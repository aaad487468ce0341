/*
 * Lists CityInfoModel entries by city name and shows an icon only on entries whose flag is "1".
 * Tapping that icon passes the entry's cid and row position to the listener registered with
 * setOnDetail. The click handler calls the listener directly, so it must be set before any icon
 * can be tapped.
 */
package com.ixsadex.weathernow.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsadex.weathernow.App;
import com.ixsadex.weathernow.R;
import com.ixsadex.weathernow.network.model.CityInfoModel;

import java.util.List;

public class CityAdapter extends BaseAdapter {
    private App mContext;
    private List<CityInfoModel> list;
    public onDetail listener;

    public CityAdapter(App  context,List<CityInfoModel> list) {
        mContext = context;
        this.list=list;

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
    public View getView(final int position, View view, ViewGroup parent) {
        View v;
        ViewHolder viewHolder;
        if (view==null) {
            viewHolder=new ViewHolder();
            // Inflating with a null parent ignores the layout_ attributes on the item layout's
            // root element.
            v=LayoutInflater.from(mContext).inflate(R.layout.city_list_tiem, null);
            viewHolder.text= (TextView) v.findViewById(R.id.setting_list_item_text);
            viewHolder.imageView= (ImageView) v.findViewById(R.id.img);
            v.setTag(viewHolder);
        }else{
            v=view;
            viewHolder= (ViewHolder) view.getTag();
        }
        viewHolder.text.setText(list.get(position).getCity());
        // Only the exact flag "1" shows the icon; other values use GONE, so the hidden icon takes
        // no space.
        if (list.get(position).getFlag().equals("1")) {
            viewHolder.imageView.setVisibility(View.VISIBLE);
        }else {
            viewHolder.imageView.setVisibility(View.GONE);
        }
        // A fresh listener on every bind captures the final position, so a recycled row reports
        // its current entry.
        viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.detail(list.get(position).getCid(),position);
            }
        });
        return v;
    }
    class ViewHolder{
        TextView text;
        ImageView imageView;

    }
    public interface onDetail{
        void detail(int cid,int position);
    }
    public void setOnDetail(onDetail listener){
        this.listener=listener;
    }
}
