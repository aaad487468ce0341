package com.ixsadex.weathernow.network.result;

/**
 * GetUpdate's reply: the newest version, and whether to alert, force or log out, in its data.
 */
public class GetUpdateResult extends JsonObjectResult {
}
