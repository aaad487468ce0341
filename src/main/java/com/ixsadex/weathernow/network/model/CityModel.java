package com.ixsadex.weathernow.network.model;

/**
 * Has no fields or methods, so instances carry no data.
 */
public class CityModel {
}
