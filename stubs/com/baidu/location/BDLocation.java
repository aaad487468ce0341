// Stand-in for the Baidu location SDK's com.baidu.location.BDLocation: one location result, with the
// address parts SplashActivity reads. Filled in by the stand-in LocationClient.
package com.baidu.location;

public class BDLocation {
    private int locType;
    private String country;
    private String province;
    private String city;
    private String district;
    private String street;

    BDLocation(int locType, String country, String province, String city, String district, String street) {
        this.locType = locType;
        this.country = country;
        this.province = province;
        this.city = city;
        this.district = district;
        this.street = street;
    }

    /** 161 (TypeNetWorkLocation) when a fix and, if asked for, an address were found; 62 otherwise. */
    public int getLocType() {
        return locType;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }
}
