/*
 * Renders a fastjson array as rows showing a tag, nickname, round avatar, city name, a count and a
 * wrapping row of weather chips. The chips are rebuilt on every bind from whichever of
 * weather_code, t, p, rh, wind and uv are present; the wind and UV text depends on the cached
 * "lang" value. changejsdata only swaps the array and triggers no refresh, so the caller must
 * notify the list afterwards.
 */
package com.ixsadex.weathernow.adapter;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixsadex.weathernow.ACache;
import com.ixsadex.weathernow.AutoNextLineLinearlayout;
import com.ixsadex.weathernow.City;
import com.ixsadex.weathernow.R;

import java.text.DecimalFormat;

public class ButlerListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * May be null; getCount and getView then treat the list as empty.
     */
    public JSONArray mData;
    private ACache mCache;
    private String lang;
    private City city;

    public ButlerListAdapter(JSONArray mData, Context mContext) {
        this.mData=mData;
        this.mContext = mContext;
        mCache = ACache.get(mContext);
        lang= mCache.getAsString("lang");
        // Maps each entry's numeric city_id to a display name in getView.
        this.city=new City();
    }

    public void changejsdata(JSONArray mData)
    {
        Log.d("jssize",mData.size()+"");
        this.mData=mData;


    }

    @Override
    public int getCount() {
        if(mData!=null&&mData.size()>0) {
            return mData.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder = null;
        if (convertView == null) {
            //define ViewHolder to get the item of listview
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.butler_list, parent, false);

            mViewHolder = new ViewHolder();
            mViewHolder.butler_title = (TextView) convertView.findViewById(R.id.butler_title);
            mViewHolder.nickname = (TextView) convertView.findViewById(R.id.nickname);
            mViewHolder.photo = (SimpleDraweeView) convertView.findViewById(R.id.photo);
            mViewHolder.cityName = (TextView) convertView.findViewById(R.id.cityName);
            mViewHolder.com_count = (TextView) convertView.findViewById(R.id.com_count);
            mViewHolder.autoNextLineLinearlayout=(AutoNextLineLinearlayout)convertView.findViewById(R.id.autoNextLineLinearlayout);

            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        if(mData!=null&&mData.size()>0) {
            JSONObject butler=mData.getJSONObject(position);
            mViewHolder.butler_title.setText(butler.getString("tag"));
            mViewHolder.nickname.setText(butler.getString("nickname"));
            if (butler.getString("photo")!=null){
                // The avatar is drawn as a circle with a white border 1.0 pixel wide.
                RoundingParams roundingParams = RoundingParams.fromCornersRadius(5f);
                roundingParams.setBorder(mContext.getResources().getColor(R.color.white), 1.0f);
                roundingParams.setRoundAsCircle(true);
                mViewHolder.photo.getHierarchy().setRoundingParams(roundingParams);
                mViewHolder.photo.setImageURI(getImageURI(butler.getString("photo")));
            }else{
                // Clearing the URI stops a recycled row from showing the previous entry's avatar.
                mViewHolder.photo.setImageURI((Uri) null);
            }
            String cityName="";
            if(butler.getString("city_id")!=null){
                // city_id must be numeric text; a non-numeric value makes parseInt throw
                // NumberFormatException.
                cityName=this.city.getCityNameByCityID(Integer.parseInt(butler.getString("city_id")));
            }
            mViewHolder.cityName.setText(cityName);
            mViewHolder.com_count.setText(butler.getString("com_count"));
            // Recycled rows keep the previous entry's chips, so the container is emptied before
            // the chips are added again.
            mViewHolder.autoNextLineLinearlayout.removeAllViews();
            if(butler.getString("weather_code")!=null){
                // A code of "0" shows the clear_day string; every other code shows the rain
                // string.
                String weatherCode =butler.getString("weather_code").equals("0")?mContext.getResources().getString(R.string.clear_day):mContext.getResources().getString(R.string.rain);
                mViewHolder.autoNextLineLinearlayout.addView(getTextView(weatherCode));
            }

            if(butler.getString("t")!=null){
                // The "#" pattern drops decimals with DecimalFormat's default half-even rounding:
                // 21.6 gives "22 °C" and 22.5 gives "22 °C".
                String t = new DecimalFormat("#").format(butler.getDouble("t"))+" °C";
                mViewHolder.autoNextLineLinearlayout.addView(getTextView(t));
            }

            if(butler.getString("p")!=null){
                String str =butler.getString("p") + " PA";
                mViewHolder.autoNextLineLinearlayout.addView(getTextView(str));
            }
            if(butler.getString("rh")!=null){
                String str =mContext.getResources().getString(R.string.RH)+" "+butler.getString("rh")+"%";
                mViewHolder.autoNextLineLinearlayout.addView(getTextView(str));
            }
            if(butler.getString("wind")!=null){
                String str ;
                // "chn" and "eng" get their own wording; any other language gets the fixed text
                // used in the else branch.
                if(lang.equals("chn")){
                    str =mContext.getResources().getString(R.string.WIND)+butler.getString("wind")+" 级";
                }else if(lang.equals("eng")){
                    str ="force" +" - "+butler.getString("wind")+" wind";
                }
                else{
                    str ="Gió"+" cấp "+butler.getString("wind");
                }
                mViewHolder.autoNextLineLinearlayout.addView(getTextView(str));
            }
            if(butler.getString("uv")!=null){
                String str ;
                if(lang.equals("chn")){
                    str  =mContext.getResources().getString(R.string.UV)+" "+butler.getString("uv")+" 级";
                }else{
                    str  =mContext.getResources().getString(R.string.UV)+" "+butler.getString("uv");
                }
                mViewHolder.autoNextLineLinearlayout.addView(getTextView(str));
            }



        }





        return convertView;
    }

    //define ViewHolder to get the control of listview
    static class ViewHolder {
        TextView butler_title,nickname,cityName,com_count;
        SimpleDraweeView photo;
        AutoNextLineLinearlayout autoNextLineLinearlayout;
    }

    public View getTextView(String s){
        TextView textView=new TextView(mContext);
        textView.setText(s);
        // Opaque blue in ARGB form; the 0xFF alpha byte makes the color fully opaque.
        textView.setTextColor(0xFF5898F8);
        textView.setBackground(mContext.getResources().getDrawable(R.drawable.butler_item_bg));
        // Padding is given in dp and converted with dip2px, so it scales with screen density.
        textView.setPadding(dip2px(mContext,14),dip2px(mContext,17),dip2px(mContext,14),dip2px(mContext,14));
        textView.setTextSize(17);
        return textView;
    }

    private Uri getImageURI(String photo_url) {
        // Takes at most the first four characters, so short paths cannot overflow; a value
        // starting with "http" (which covers https) is used as is.
        String tmpURL=photo_url.substring(0,Math.min(4,photo_url.length()));
        // A relative path is appended to the service base: "img/a.png" becomes the base followed
        // by "img/a.png".
        String photo_Url="https://service.example/"+photo_url;
        if((tmpURL.equals("http"))){
            photo_Url=photo_url;
        }
        return Uri.parse(photo_Url);
    }


    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 14 dp at density 2.75 gives
        // 38.5 + 0.5, so 39 px.
        return (int) (dpValue * scale + 0.5f);
    }


}
