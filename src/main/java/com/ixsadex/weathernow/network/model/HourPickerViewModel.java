/*
 * Adds nothing to PickerViewModel but its own type; the index argument is dropped by the parent.
 */
package com.ixsadex.weathernow.network.model;

/**
 * A picker choice for an hour of the daily push time.
 */
public class HourPickerViewModel extends PickerViewModel {
    public HourPickerViewModel(int index, int value, String text) {
        super(index, value, text);
    }
}
