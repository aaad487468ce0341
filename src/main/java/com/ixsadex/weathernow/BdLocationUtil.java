/*
 * Makes a new Baidu LocationClient for every request and asks for the address too. It stops the
 * client on its first callback, so the listener hears exactly one location per request. The
 * listener must read success or failure from the BDLocation itself.
 */
package com.ixsadex.weathernow;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * Asks Baidu location once for the device's position with its address, and hands the answer,
 * a fix or a failure, to the listener.
 */
public class BdLocationUtil {
    private static final BdLocationUtil instance = new BdLocationUtil();

    public static BdLocationUtil getInstance() {
        return instance;
    }

    public void requestLocation(final MyLocationListener listener) {
        // App.getContext() is set in App.onCreate, so a request needs the application to have
        // started.
        final LocationClient client = new LocationClient(App.getContext());
        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);
        client.setLocOption(option);
        client.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Stopped before the listener runs, so no second fix reaches it.
                client.stop();
                listener.myLocation(location);
            }
        });
        client.start();
    }

    public interface MyLocationListener {
        void myLocation(BDLocation location);
    }
}
