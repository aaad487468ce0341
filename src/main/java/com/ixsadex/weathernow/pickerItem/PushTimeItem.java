/*
 * Picker item labeled with an advance-hours string chosen by an hour count. Each item looks up its
 * text once, in the constructor. getPushTimeItemList uses this instance's Resources to build the
 * four choices.
 */
package com.ixsadex.weathernow.pickerItem;

import android.content.res.Resources;

import com.ixsadex.weathernow.R;

import java.util.ArrayList;
import java.util.List;

import top.defaults.view.PickerView;

public class PushTimeItem implements PickerView.PickerItem {
    /**
     * Holds an hour count, not a list index; only 1, 3, 6 and 12 have their own labels.
     */
    private int position;
    private String text;
    private Resources resources;


    public PushTimeItem(int position,Resources resources){
        this.position = position;
        // Must be set before the lookup below, which reads this field.
        this.resources = resources;
        this.text = getPushTimeItemString(this.position);
    }
    @Override
    public String getText() {
        return this.text;
    }

    public String getPushTimeItemString(int position){
        String text;
        switch (position) {
            case 1:
                text = resources
                        .getString(R.string.advanceOneHours);
                break;
            case 3:
                text = resources
                        .getString(R.string.advanceThreeHours);
                break;
            case 6:
                text = resources
                        .getString(R.string.advanceSixHours);
                break;
            case 12:
                text = resources
                        .getString(R.string.advanceTwelveHours);
                break;
            // Any other value, including 0, gets the one-hour label, so text is always assigned.
            default:
                text = resources
                        .getString(R.string.advanceOneHours);
                break;
        }
        return text;
    }

    /**
     * Needs an existing instance for its Resources; it returns four new items in ascending order:
     * 1, 3, 6, 12.
     */
    public List<PushTimeItem> getPushTimeItemList(){
        List<PushTimeItem> list = new ArrayList<>();

        list.add(new PushTimeItem(1,resources));
        list.add(new PushTimeItem(3,resources));
        list.add(new PushTimeItem(6,resources));
        list.add(new PushTimeItem(12,resources));
        return list;
    }

}
