package com.ixsadex.weathernow.network.result;

/**
 * A reply whose payload is a JSON array.
 */
public class CheckInRiliResult extends JsonArrayResult {
}
