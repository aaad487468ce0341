// Stand-in for the Baidu location SDK's com.baidu.location.LocationClientOption: the request options
// given to LocationClient.setLocOption.
package com.baidu.location;

public class LocationClientOption {
    boolean needAddress;

    /** When true the result carries country, province, city, district and street. */
    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    /** Accepted for the caller's sake: this stand-in locates once per start() in any case. */
    public void setOnceLocation(boolean onceLocation) {
    }
}
