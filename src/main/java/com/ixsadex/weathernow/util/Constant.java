/*
 * Holds the fixed server addresses as public string constants: an API script base, a site root, an
 * HTML page base, and four share and free-offer page addresses.
 */
package com.ixsadex.weathernow.util;

public class Constant {

    /**
     * Ends with a slash because DeviceIdUtil builds request URLs by plain concatenation, such as
     * URL_API + "UpdateGoogleToken.php".
     */
    public static final String URL_API = "https://app.weather-api.example/v2.0/clientPhp/";
    public static final String URL_ROOT = "https://app.weather-api.example/";
    public static final String URL_BASE = "https://app.weather-api.example/v2.0/html/page/";
    public static final String URL_FREE_GET = "https://b.share-promo.example/getFree1/";
    public static final String URL_ZALO_SHARE_ACTIVITY_IPHONE = "https://iphone.share-promo.example/iphoneShare/shareIphoneDetail";
    public static final String URL_ZALO_SHARE_ACTIVITY = "https://b.share-promo.example/getFree1/shareOrderDetail";
    public static final String URL_ZALO_SHARE_ACTIVITY_PLUS = "https://c.share-promo.example/shareFree/shareOrderDetail";

}
