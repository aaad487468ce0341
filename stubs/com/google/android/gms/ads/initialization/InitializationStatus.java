// Stand-in for Google Mobile Ads' com.google.android.gms.ads.initialization.InitializationStatus: what
// MobileAds.initialize hands to its listener (there are no ad adapters here to report on).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
