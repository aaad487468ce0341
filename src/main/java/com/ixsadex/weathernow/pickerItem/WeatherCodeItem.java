/*
 * Picker item labeled with one of three weather strings, chosen by an index from 0 to 2 and looked
 * up once in the constructor. getWeatherCodeItemList builds all three from this instance's
 * Resources.
 */
package com.ixsadex.weathernow.pickerItem;

import android.content.res.Resources;

import com.ixsadex.weathernow.R;

import java.util.ArrayList;
import java.util.List;

import top.defaults.view.PickerView;

public class WeatherCodeItem implements PickerView.PickerItem {
    private String text;
    private int position;
    private Resources resources;

    public WeatherCodeItem(int position, Resources resources){
        this.position=position;
        // Set before the lookup below, because getWeatherCodeItemString reads the field rather
        // than a parameter.
        this.resources=resources;
        this.text = getWeatherCodeItemString(this.position);
    }

    @Override
    public String getText(){
        return this.text;
    }

    public String getWeatherCodeItemString(int position){
        String text;
        switch (position){
            case 0:
                text = this.resources.getString(R.string.sunny);
            break;
            case 1:
                text = this.resources.getString(R.string.rain);
            break;
            case 2:
                text = this.resources.getString(R.string.bask);
            break;
            // An index outside 0 to 2 gets the same label as 0, so position 5 shows the sunny
            // string.
            default:
                text = this.resources.getString(R.string.sunny);
            break;
        }

    return text;
    }

    public List<WeatherCodeItem> getWeatherCodeItemList(){
        List<WeatherCodeItem> list =new ArrayList<>();
        // The loop bound matches the three labeled cases, so item i sits at list index i.
        for(int i=0;i<3;i++){
          list.add(new WeatherCodeItem(i,this.resources));
        }

    return list;
    }
}
