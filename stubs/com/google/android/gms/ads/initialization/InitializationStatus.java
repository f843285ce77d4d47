// Stand-in for the Google Mobile Ads SDK: the initialisation result, which carries nothing here
// because no ad adapter is started.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
