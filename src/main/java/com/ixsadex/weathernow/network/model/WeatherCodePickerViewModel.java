/*
 * Only a distinct PickerViewModel type; value holds the weather code and text the label shown.
 */
package com.ixsadex.weathernow.network.model;

/**
 * A picker choice for the weather an alarm waits for (0 sunny, 1 rain, 2 bask).
 */
public class WeatherCodePickerViewModel extends PickerViewModel {
    public WeatherCodePickerViewModel(int index, int value, String text) {
        super(index, value, text);
    }
}
