/*
 * Holds a single city name given to the constructor and returns it unchanged through its only
 * getter.
 */
package com.ixsadex.weathernow.network.model;

public class HotCityModel {
    public HotCityModel(String data) {
        this.cityName = data;
    }

    public String getCityName() {
        return cityName;
    }

    private String cityName;
}
