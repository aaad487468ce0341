/*
 * Implements the picker library's IPickerViewData, whose getPickerViewText supplies each wheel
 * item's label; getValue returns the number behind the chosen item, and neither field changes
 * after construction.
 */
package com.ixsadex.weathernow.network.model;

import com.contrarywind.interfaces.IPickerViewData;

/**
 * One choice of an options picker: the value it stands for and the text the wheel shows. The
 * index (its place in the list) is not kept, since the picker reports the place itself.
 */
public class PickerViewModel implements IPickerViewData {
    public PickerViewModel(int index, int value, String text) {
        this.value = value;
        this.text = text;
    }

    @Override
    public String getPickerViewText() {
        return text;
    }

    public int getValue() {
        return value;
    }

    private int value;
    private String text;
}
