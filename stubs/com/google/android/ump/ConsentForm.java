// Stand-in for the User Messaging Platform: only the dismissal callback of the consent form;
// the stand-in has no form to show.
package com.google.android.ump;

public interface ConsentForm {

    interface OnConsentFormDismissedListener {

        void onConsentFormDismissed(FormError formError);
    }
}
