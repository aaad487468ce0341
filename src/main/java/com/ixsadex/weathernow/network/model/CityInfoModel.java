/*
 * Immutable value for one city row: the constructor sets id, name and flag and only getters
 * follow, so a row's flag is fixed once built.
 */
package com.ixsadex.weathernow.network.model;

/**
 * One city row of the city lists: its id, the name shown and a flag ("1" shows the delete icon,
 * "2" hides it).
 */
public class CityInfoModel {
    public CityInfoModel(int cid, String city, String flag) {
        this.cid = cid;
        this.city = city;
        this.flag = flag;
    }

    public int getCid() {
        return cid;
    }

    public String getCity() {
        return city;
    }

    public String getFlag() {
        return flag;
    }

    private int cid;
    private String city;
    private String flag;
}
