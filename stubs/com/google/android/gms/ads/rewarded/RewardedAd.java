// Stand-in for the Google Mobile Ads SDK: a rewarded ad that loads at once (for any non-empty ad
// unit id) and shows nothing; showing it counts as watched and grants the reward once.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {

    private final String adUnitId;
    private boolean shown;

    public RewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, final String adUnitId, AdRequest request,
                            final RewardedAdLoadCallback callback) {
        if (callback == null) {
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        if (adUnitId == null || adUnitId.isEmpty()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onAdFailedToLoad(new LoadAdError(1, "Missing ad unit id"));
                }
            });
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onAdLoaded(new RewardedAd(adUnitId));
                }
            });
        }
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        if (shown) {
            return;
        }
        shown = true;
        if (listener != null) {
            listener.onUserEarnedReward(new RewardItem(1, "reward"));
        }
    }
}
