package com.ixsadex.weathernow.network.result;

/**
 * A reply whose payload is a JSON object.
 */
public class CheckInStatusResult extends JsonObjectResult {
}
