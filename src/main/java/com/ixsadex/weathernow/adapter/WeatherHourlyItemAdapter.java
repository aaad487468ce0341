/*
 * Shows one card per hour in a RecyclerView from WeatherHourlyItemModel entries: the time, an icon
 * from assets, the temperature and a description. onCreateViewHolder inflates the card and caches
 * its views. onBindViewHolder fills them, giving the card at position 1 a highlighted look and
 * every other card the plain look. Only Resources is held, used both for asset loading and for
 * text colors, and cards have no click handling.
 */
package com.ixsadex.weathernow.adapter;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsadex.weathernow.R;
import com.ixsadex.weathernow.network.model.WeatherHourlyItemModel;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class WeatherHourlyItemAdapter extends RecyclerView.Adapter<WeatherHourlyItemAdapter.ViewHolder> {
    private String tag = "WeatherHourlyItemAdapter";

    private List<WeatherHourlyItemModel> WeatherHourlyItemModelList;
    private Resources resources;

    static class ViewHolder extends RecyclerView.ViewHolder{
        ImageView weatherImage;
        TextView weatherTime;
        TextView weatherTemperature;
        TextView weatherDesc;
        RelativeLayout weatherHourlyTimeModule;
        RelativeLayout weatherHourlyDataModule;

        public  ViewHolder(View view){
            super(view);


            weatherImage = (ImageView) view.findViewById(R.id.weather_hourly_data_image);
            weatherTime = (TextView) view.findViewById(R.id.weather_hourly_time_text);
            weatherTemperature = (TextView) view.findViewById(R.id.weather_hourly_data_temperature);
            weatherDesc = (TextView) view.findViewById(R.id.weather_hourly_data_desc);
            weatherHourlyTimeModule = (RelativeLayout) view.findViewById(R.id.weather_hourly_time_module);
            weatherHourlyDataModule = (RelativeLayout) view.findViewById(R.id.weather_hourly_data_module);
        }
    }

    public WeatherHourlyItemAdapter(List<WeatherHourlyItemModel> WeatherHourlyItemList, Resources re){
        WeatherHourlyItemModelList = WeatherHourlyItemList;
        resources = re;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from( parent.getContext())
                .inflate(R.layout.weather_hourly_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position){
        WeatherHourlyItemModel WeatherHourlyItem = WeatherHourlyItemModelList.get(position);
        // Only index 1, the second card, gets the selected backgrounds and white text.
        if (position == 1) {
            holder.weatherHourlyTimeModule.setBackgroundResource(R.drawable.weather_hourly_time_module_corners_bg_select);
            holder.weatherHourlyDataModule.setBackgroundResource(R.drawable.weather_hourly_corners_bg_select);
            holder.weatherTemperature.setTextColor(Color.parseColor("#FFFFFF"));
            holder.weatherDesc.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            // Every other position resets the backgrounds to none and the text colors to theme
            // values, because a recycled holder that once showed position 1 would otherwise keep
            // the highlight.
            holder.weatherHourlyTimeModule.setBackgroundResource(0);
            holder.weatherHourlyDataModule.setBackgroundResource(0);
            holder.weatherTemperature.setTextColor(resources.getColor(R.color.text_primary));
            holder.weatherDesc.setTextColor(resources.getColor(R.color.text_secondary));
        }

        try {
            // The path is built from the model's image name under images/weatherImage, a different
            // folder from the one the daily cards use.
            String weatherCodeDescription = String.format("images/weatherImage/%s", WeatherHourlyItem.getImage());
            Log.i(tag, "weatherCodeDescription" + weatherCodeDescription);
            AssetManager am = resources.getAssets();

            InputStream is = am.open(weatherCodeDescription);
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            holder.weatherImage.setImageBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }

        holder.weatherTime.setText(WeatherHourlyItem.getTime());
        // A temperature of 25 shows as "25°".
        holder.weatherTemperature.setText(WeatherHourlyItem.getTemperature() + "°");
        holder.weatherDesc.setText(WeatherHourlyItem.getDesc());
    }

    @Override
    public int getItemCount(){
        return WeatherHourlyItemModelList.size();
    }
}
