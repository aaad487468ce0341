package com.ixsadex.weathernow.util;

public class ConstantExample {

    /**
     * Same fields as Constant. Only the iPhone share entry points at a different host and path
     * here.
     */
    public static final String URL_API = "http://app.weather-api.example/v2.0/clientPhp/";
    public static final String URL_ROOT = "http://app.weather-api.example/";
    public static final String URL_BASE = "http://app.weather-api.example/v2.0/html/page/";
    public static final String URL_FREE_GET = "http://b.share-promo.example/getFree1/";

    public static final String URL_ZALO_SHARE_ACTIVITY = "http://b.share-promo.example/getFree1/shareOrderDetail";
    public static final String URL_ZALO_SHARE_ACTIVITY_PLUS = "http://c.share-promo.example/shareFree/shareOrderDetail";

    public static final String URL_ZALO_SHARE_ACTIVITY_IPHONE ="http://b.share-promo.example/getFree1/shareIphoneDetail";

}
