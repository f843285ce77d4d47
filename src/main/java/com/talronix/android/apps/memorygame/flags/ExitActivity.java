package com.talronix.android.apps.memorygame.flags;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Closes the app: it clears the app's task and then removes itself with it.
 */
public class ExitActivity extends Activity {

    /**
     * Ends the app at once.
     *
     * @param activity The activity the app is closed from
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, ExitActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finishAndRemoveTask();
    }
}
