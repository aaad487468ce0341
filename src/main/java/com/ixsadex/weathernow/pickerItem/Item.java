/*
 * Picker item with a fixed label; sampleItems builds 42 of them, labeled Item 0 through Item 41.
 */
package com.ixsadex.weathernow.pickerItem;

import java.util.ArrayList;
import java.util.List;

import top.defaults.view.PickerView;

public class Item implements PickerView.PickerItem {

    private String text;

    public Item(String text) {
        this.text = text;
    }

    @Override
    public String getText() {
        return text;
    }

    public static List<Item> sampleItems() {
        List<Item> list = new ArrayList<>();
        int i = 0;
        while (i < 42) {
            list.add(new Item("Item " + i));
            i++;
        }
        return list;
    }
}
