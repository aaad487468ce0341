package com.ixsadex.weathernow.network.result;

/**
 * A reply whose payload is a JSON array: the shape of IntegralListResult.
 */
public class JsonArrayResult extends IntegralListResult {
}
