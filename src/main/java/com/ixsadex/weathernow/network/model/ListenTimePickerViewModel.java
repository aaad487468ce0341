/*
 * Behaves exactly like PickerViewModel; value carries the day code and text the label on the
 * wheel.
 */
package com.ixsadex.weathernow.network.model;

/**
 * A picker choice for the days an alarm listens on (0 every day, 1 weekdays, 2 weekend).
 */
public class ListenTimePickerViewModel extends PickerViewModel {
    public ListenTimePickerViewModel(int index, int value, String text) {
        super(index, value, text);
    }
}
