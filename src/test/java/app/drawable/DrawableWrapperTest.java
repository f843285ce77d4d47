/*
 * Checks under Robolectric that DrawableWrapper passes state changes down to the drawable it wraps
 * and passes that drawable's callback requests up to whoever holds the wrapper. A minimal subclass
 * makes the abstract wrapper constructible, and a recording Callback plays the host view. The test
 * sets bounds, alpha, level and visibility on the wrapper and reads them from the inner drawable,
 * then triggers invalidate and schedule calls on the inner drawable and expects them at the host
 * with the wrapper as sender. Replacing the wrapped drawable must cut the old one off from the
 * host.
 */
package app.drawable;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DrawableWrapperTest {

    /** The smallest subclass: the wrapper is abstract. */
    static class Wrapper extends DrawableWrapper {
        Wrapper(Drawable drawable) {
            super(drawable);
        }
    }

    /** Records what reaches the wrapper's own callback. */
    static class Host implements Drawable.Callback {
        /**
         * Each entry names the call and the class of the drawable the host received, so "Wrapper"
         * shows the wrapper, not the inner ColorDrawable, was reported.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public void invalidateDrawable(Drawable who) {
            calls.add("invalidate " + who.getClass().getSimpleName());
        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {
            calls.add("schedule " + who.getClass().getSimpleName() + " " + when);
        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {
            calls.add("unschedule " + who.getClass().getSimpleName());
        }
    }

    @Test
    public void callsReachTheWrappedDrawableAndItsCallbacksReachTheHost() {
        ColorDrawable inner = new ColorDrawable(Color.RED);
        Wrapper wrapper = new Wrapper(inner);
        wrapper.setBounds(1, 2, 30, 40);
        wrapper.setAlpha(0);
        wrapper.setLevel(5);
        assertEquals(new Rect(1, 2, 30, 40), inner.getBounds());
        assertEquals(0, inner.getAlpha());
        assertEquals(5, inner.getLevel());
        assertEquals(inner.getOpacity(), wrapper.getOpacity());
        // setVisible returns true only when visibility changes: the first call hides, the second
        // repeats the same state and returns false.
        assertTrue(wrapper.setVisible(false, false));
        assertFalse(inner.isVisible());
        assertFalse(wrapper.setVisible(false, false));

        Host host = new Host();
        wrapper.setCallback(host);
        Runnable frame = () -> { };
        inner.invalidateSelf();
        inner.scheduleSelf(frame, 16);
        inner.unscheduleSelf(frame);
        // The wrapper registers itself as the inner drawable's callback and re-reports each call
        // as its own, keeping the scheduled time of 16.
        assertEquals(List.of("invalidate Wrapper", "schedule Wrapper 16", "unschedule Wrapper"), host.calls);

        // A replaced drawable no longer reaches the host.
        wrapper.setDrawable(new ColorDrawable(Color.BLUE));
        // Cleared after the replacement so any call still arriving from the old drawable would
        // show up.
        host.calls.clear();
        inner.invalidateSelf();
        assertTrue(host.calls.isEmpty());
    }
}
