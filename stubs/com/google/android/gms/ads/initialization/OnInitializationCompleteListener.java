// Stand-in for the Google Mobile Ads SDK: the callback MobileAds.initialize calls when done.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {

    void onInitializationComplete(InitializationStatus status);
}
