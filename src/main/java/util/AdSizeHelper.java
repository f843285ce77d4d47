package util;

import android.app.Activity;
import android.widget.FrameLayout;

import c1.g_2;

/**
 * The banner ad size for the width of its container.
 */
public class AdSizeHelper {

    /** The height of a standard banner in dp */
    private static final int BANNER_HEIGHT = 50;

    private AdSizeHelper() {
    }

    public static g_2 getAdSize(Activity activity, FrameLayout container) {
        float density = activity.getResources().getDisplayMetrics().density;
        int width = container.getWidth();
        if (width == 0) {
            // The container is not laid out yet; it spans the screen.
            width = new ScreenMetrics(activity).getWidth();
        }
        return new g_2((int) (width / density), BANNER_HEIGHT);
    }
}
