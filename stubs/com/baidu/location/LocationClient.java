// Stand-in for the Baidu location SDK's com.baidu.location.LocationClient (no Baidu service here).
// start() takes the newest last known location of any Android LocationManager provider and, when the
// option asks for an address, looks it up with android.location.Geocoder (under Robolectric a run sets
// both through the shadows). It then calls every registered listener once, on the main looper, with
// locType 161 when it has a fix (and the address, if asked for) and 62 when it has not.
//
// HOOK for tests and runs (no app code calls it): Robolectric keeps a Geocoder's answers per instance,
// so the stand-in asks one Geocoder per application, geocoder(context); set its answer with
// shadowOf(LocationClient.geocoder(context)).setFromLocation(addresses). The position is set as usual,
// e.g. shadowOf(locationManager).simulateLocation(location).
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static final String TAG = "LocationClient";
    private static Context geocoderApp;
    private static Geocoder geocoder;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started = false;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    /** Asks for one location; the result comes to the listeners later on the main looper. */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                BDLocation location = locate();
                for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    /** Ends the session, so a later start() asks again. A result already asked for is still delivered. */
    public void stop() {
        started = false;
    }

    /** The Geocoder this stand-in asks for addresses: one per application (see the hook above). */
    public static synchronized Geocoder geocoder(Context context) {
        Context app = context.getApplicationContext();
        if (geocoder == null || geocoderApp != app) {
            geocoderApp = app;
            geocoder = new Geocoder(app);
        }
        return geocoder;
    }

    private BDLocation locate() {
        Location fix = null;
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : manager.getAllProviders()) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (fix == null || last.getTime() > fix.getTime())) {
                    fix = last;
                }
            }
        } catch (SecurityException e) {
            Log.w(TAG, "no location permission", e);
        }
        if (fix == null) {
            return new BDLocation(62, null, null, null, null, null);
        }
        // A fix from any provider, GPS included, comes back as 161 (TypeNetWorkLocation); the
        // Baidu SDK gives a GPS fix 61 (TypeGpsLocation).
        if (!option.needAddress) {
            return new BDLocation(161, null, null, null, null, null);
        }
        try {
            List<Address> addresses = geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getCountryName() != null) {
                Address a = addresses.get(0);
                return new BDLocation(161, a.getCountryName(), a.getAdminArea(), a.getLocality(),
                        a.getSubLocality(), a.getThoroughfare());
            }
        } catch (Exception e) {
            Log.w(TAG, "geocoder failed", e);
        }
        return new BDLocation(62, null, null, null, null, null);
    }
}
