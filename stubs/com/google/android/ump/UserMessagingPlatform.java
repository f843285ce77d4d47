// Stand-in for the User Messaging Platform: consent status comes from the IAB TCF choices in the
// app's default shared preferences (OBTAINED once "IABTCF_PurposeConsents" is stored, otherwise
// REQUIRED). It has no consent form: when one would be required it reports an error instead.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.preference.PreferenceManager;

public class UserMessagingPlatform {

    private static final String TCF_PREFIX = "IABTCF_";
    private static final String PURPOSE_CONSENTS_KEY = "IABTCF_PurposeConsents";

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new PreferencesConsentInformation(context.getApplicationContext());
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity,
            final ConsentForm.OnConsentFormDismissedListener listener) {
        final boolean obtained = statusOf(activity.getApplicationContext())
                == ConsentInformation.ConsentStatus.OBTAINED;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (obtained) {
                    listener.onConsentFormDismissed(null);
                } else {
                    listener.onConsentFormDismissed(new FormError(1,
                            "The stand-in User Messaging Platform has no consent form to show"));
                }
            }
        });
    }

    private static SharedPreferences preferences(Context appContext) {
        return PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    private static int statusOf(Context appContext) {
        return preferences(appContext).contains(PURPOSE_CONSENTS_KEY)
                ? ConsentInformation.ConsentStatus.OBTAINED
                : ConsentInformation.ConsentStatus.REQUIRED;
    }

    private static final class PreferencesConsentInformation implements ConsentInformation {

        private final Context appContext;

        PreferencesConsentInformation(Context appContext) {
            this.appContext = appContext;
        }

        /**
         * Here params and onFailure are ignored and success is always posted, while the real UMP
         * fetches the status over the network and can report failure.
         */
        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                             final OnConsentInfoUpdateSuccessListener onSuccess,
                                             OnConsentInfoUpdateFailureListener onFailure) {
            if (onSuccess == null) {
                return;
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    onSuccess.onConsentInfoUpdateSuccess();
                }
            });
        }

        /**
         * The real canRequestAds is also true for NOT_REQUIRED, a status this stub never reports.
         */
        @Override
        public boolean canRequestAds() {
            return getConsentStatus() == ConsentStatus.OBTAINED;
        }

        @Override
        public int getConsentStatus() {
            return statusOf(appContext);
        }

        /**
         * Only the IABTCF_ keys of the default preferences are removed here, written at once with
         * commit.
         */
        @Override
        public void reset() {
            SharedPreferences prefs = preferences(appContext);
            SharedPreferences.Editor editor = prefs.edit();
            for (String key : prefs.getAll().keySet()) {
                if (key.startsWith(TCF_PREFIX)) {
                    editor.remove(key);
                }
            }
            editor.commit();
        }
    }
}
