package util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * The full size of the activity's display in pixels, system bars included, since the app runs in
 * full screen.
 */
public class ScreenMetrics {

    private final int width;

    private final int height;

    public ScreenMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        width = metrics.widthPixels;
        height = metrics.heightPixels;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
