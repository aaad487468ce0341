/*
 * Shows one card per day in a RecyclerView from a list of WeatherDailyItemModel entries, each with
 * an icon loaded from the app's assets, a date and a max~min temperature range. onCreateViewHolder
 * inflates the card and caches its views in ViewHolder. onBindViewHolder fills them and attaches a
 * click listener that opens DetailActivity for that day's date. The supplied Resources is used
 * only for asset access, and the supplied Context only to start the activity.
 */
package com.ixsadex.weathernow.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsadex.weathernow.DetailActivity;
import com.ixsadex.weathernow.R;
import com.ixsadex.weathernow.network.model.WeatherDailyItemModel;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class WeatherDailyItemAdapter extends RecyclerView.Adapter<WeatherDailyItemAdapter.ViewHolder> {
    private String tag = "WeatherDailyItemAdapterPage";

    private Context mContext;
    private List<WeatherDailyItemModel> WeatherDailyItemModelList;
    private Resources resources;


    static class ViewHolder extends RecyclerView.ViewHolder{
        ImageView weatherImage;
        TextView weatherDate;
        TextView weatherTemperature;
        LinearLayout weather_daily_item;
        public  ViewHolder(View view){
            super(view);

            weatherImage = (ImageView) view.findViewById(R.id.weather_daily_data_image);

            weatherDate = (TextView) view.findViewById(R.id.weather_daily_date);
            weatherTemperature = (TextView) view.findViewById(R.id.weather_daily_temperature);
            weather_daily_item=view.findViewById(R.id.weather_daily_item);
        }
    }
    /**
     * Keeps the bound position and looks up the date in the list at click time, so the list must
     * still hold that index when the card is tapped.
     */
    class weatherDailyItemOnClickListener implements View.OnClickListener{

        private int position;

        public weatherDailyItemOnClickListener(int position){
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            String date = WeatherDailyItemModelList.get(position).getDate();
            Log.i(tag, "position:" + position);
            Log.i(tag, "date:" + date);

            Intent intent = new Intent(mContext, DetailActivity.class);
            // DetailActivity receives the day as the "now_date" string extra.
            intent.putExtra("now_date", date);
            mContext.startActivity(intent);
        }
    }
    public WeatherDailyItemAdapter(List<WeatherDailyItemModel> WeatherDailyItemList, Context context, Resources re){
        WeatherDailyItemModelList = WeatherDailyItemList;
        mContext = context;
        resources = re;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from( parent.getContext())
                .inflate(R.layout.weather_daily_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position){
        WeatherDailyItemModel weatherDailyItemModel = WeatherDailyItemModelList.get(position);

        try {
            // The file name comes straight from the model, so an image value of "a.png" opens
            // images/weatherImageIcon/a.png.
            String weatherCodeDescription = String.format("images/weatherImageIcon/%s", weatherDailyItemModel.getImage());
            Log.i(tag, "weatherCodeDescription" + weatherCodeDescription);
            AssetManager am = resources.getAssets();

            InputStream is = am.open(weatherCodeDescription);
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            holder.weatherImage.setImageBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }

        holder.weatherDate.setText(weatherDailyItemModel.getDate());
        // A max of 30 and a min of 22 render as "30°~~22°".
        holder.weatherTemperature.setText(weatherDailyItemModel.getTemperatureMax() + "°~~" + weatherDailyItemModel.getTemperatureMin() + "°");
        // A new listener is set on every bind, replacing the one left from the card's previous
        // position.
        holder.weather_daily_item.setOnClickListener(new weatherDailyItemOnClickListener(position));
    }

    @Override
    public int getItemCount(){
        return WeatherDailyItemModelList.size();
    }
}
