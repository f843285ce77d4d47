// Stand-in for the Google Mobile Ads SDK (shrunk name of its interstitial ad): loads at once for
// any non-empty ad unit id and shows nothing; showing reports shown then dismissed, once.
package j1;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import c1.f_2;
import c1.k_2;
import c1.l_2;

public class a_2 {

    private final String adUnitId;
    private k_2 callback;
    private boolean shown;

    public a_2(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void a(Context context, final String adUnitId, f_2 request, final b_2 callback) {
        if (callback == null) {
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        if (adUnitId == null || adUnitId.isEmpty()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.a(new l_2(1, "Missing ad unit id"));
                }
            });
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.b(new a_2(adUnitId));
                }
            });
        }
    }

    public void b(k_2 callback) {
        this.callback = callback;
    }

    public void d(Activity activity) {
        if (shown) {
            if (callback != null) {
                callback.c(new c1.a_2(1, "The ad has already been shown"));
            }
            return;
        }
        shown = true;
        if (callback != null) {
            callback.e();
            callback.b();
        }
    }
}
