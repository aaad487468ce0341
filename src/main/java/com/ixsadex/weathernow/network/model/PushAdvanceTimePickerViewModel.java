/*
 * Only a distinct PickerViewModel type; value holds the hour count and text its label.
 */
package com.ixsadex.weathernow.network.model;

/**
 * A picker choice for how many hours before the weather an alarm pushes.
 */
public class PushAdvanceTimePickerViewModel extends PickerViewModel {
    public PushAdvanceTimePickerViewModel(int index, int value, String text) {
        super(index, value, text);
    }
}
