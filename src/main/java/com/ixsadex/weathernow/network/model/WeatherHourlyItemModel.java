/*
 * Holds one hour of a forecast list, set once through the constructor. It keeps display-ready
 * strings for the image, time, temperature and description, plus a numeric timestamp, and offers
 * getters only.
 */
package com.ixsadex.weathernow.network.model;

public class WeatherHourlyItemModel {

    private String image;
    private String time;
    private int timestamp;

    public int getTimestamp() {
        return timestamp;
    }

    public String getDesc() {
        return desc;
    }

    private String temperature;
    private String desc;

    /**
     * Parameters come in the order image, time, temperature, desc, timestamp; the four Strings are
     * not checked, so callers must keep that order.
     */
    public WeatherHourlyItemModel(String image, String time, String temperature, String desc, int timestamp) {
        this.image = image;
        this.time =  time;
        this.temperature = temperature;
        this.desc = desc;
        this.timestamp = timestamp;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getImage() {
        return image;
    }

    public String getTime() {
        return time;
    }

}
