package com.ixsadex.weathernow.network.result;

/**
 * A reply whose payload is a JSON object: the shape of GetCityRealWeatherResult.
 */
public class JsonObjectResult extends GetCityRealWeatherResult {
}
