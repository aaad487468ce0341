/*
 * Holds one day of a daily forecast list. The constructor takes the image, date, maximum and
 * minimum temperature as ready-made strings, and the getters return them unchanged, with no
 * parsing or formatting.
 */
package com.ixsadex.weathernow.network.model;

public class WeatherDailyItemModel {

    private String temperatureMax;
    private String temperatureMin;
    private String image;
    private String date;

    /**
     * Arguments come in the order image, date, max, min; all four are Strings, so a swapped pair
     * would not be caught.
     */
    public WeatherDailyItemModel(String image, String date, String temperatureMax, String temperatureMin ) {
        this.image = image;
        this.date =  date;
        this.temperatureMax = temperatureMax;
        this.temperatureMin =  temperatureMin;
    }

    public String getImage() {
        return image;
    }

    public String getTemperatureMax() {
        return temperatureMax;
    }

    public String getTemperatureMin() {
        return temperatureMin;
    }

    public String getDate() {
        return date;
    }
}
