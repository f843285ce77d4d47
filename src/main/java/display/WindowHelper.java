package display;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Window set-up shared by the activities.
 */
public class WindowHelper {

    private WindowHelper() {
    }

    /**
     * Hides the status and navigation bars (immersive full screen). Called again whenever the
     * window regains focus, since the system shows the bars again after a swipe.
     *
     * @param window The activity window
     */
    public static void refresh(Window window) {
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }

    /**
     * Keeps the screen on while the window shows.
     *
     * @param window The activity window
     */
    public static void setUp(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
