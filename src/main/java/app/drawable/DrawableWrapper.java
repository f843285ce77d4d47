/*
 * Wraps a nested Drawable and forwards drawing, sizing, state, level, bounds, alpha, filters,
 * tint, hotspot and visibility calls to it. setDrawable installs the nested Drawable as this
 * wrapper's callback and detaches the previous one. Through that callback, invalidation and
 * animation scheduling requested by the nested Drawable are raised again on the wrapper, so
 * whatever hosts the wrapper redraws. Tint, auto-mirroring and hotspot calls go through
 * DrawableCompat rather than straight to the nested Drawable.
 */
package app.drawable;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

/**
 * This class applies a decorator pattern which wraps an existing {@link Drawable} and delegates
 * all calls to it.
 */
public abstract class DrawableWrapper extends Drawable implements Drawable.Callback {

    /**
     * Nested drawable {@link Drawable}
     */
    private Drawable wrapped;

    /**
     * The constructor, which simply assigns the provided {@link Drawable} to the wrapper
     *
     * @param drawable The drawable to wrap
     */
    public DrawableWrapper(Drawable drawable) {
        // The constructor goes through setDrawable so the nested Drawable has this wrapper as its
        // callback from the start.
        this.setDrawable(drawable);
    }

    // public methods ---------------------------------------------------------------------------------------------------------------

    /**
     * Set the new wrapped/nested {@link Drawable}
     *
     * @param drawable The new drawable to be wrapped
     */
    public void setDrawable(Drawable drawable) {
        if (wrapped != null) {
            // Detach the replaced Drawable so its later invalidate or schedule requests no longer
            // reach this wrapper.
            wrapped.setCallback(null);
        }

        // A null value is accepted here, but the forwarding methods below dereference wrapped
        // without a check, so they need a non-null Drawable.
        wrapped = drawable;

        if (wrapped != null) {
            // Registering as callback routes the nested Drawable's requests into
            // invalidateDrawable, scheduleDrawable and unscheduleDrawable below.
            wrapped.setCallback(this);
        }
    }

    // overridden methods -----------------------------------------------------------------------------------------------------------

    @Override
    public void draw(Canvas canvas) {
        wrapped.draw(canvas);
    }

    @Override
    public int getChangingConfigurations() {
        return wrapped.getChangingConfigurations();
    }

    @Override
    public Drawable getCurrent() {
        return wrapped.getCurrent();
    }

    @Override
    public int getIntrinsicHeight() {
        return wrapped.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return wrapped.getIntrinsicWidth();
    }

    @Override
    public int getMinimumHeight() {
        return wrapped.getMinimumHeight();
    }

    @Override
    public int getMinimumWidth() {
        return wrapped.getMinimumWidth();
    }

    @Override
    public int getOpacity() {
        return wrapped.getOpacity();
    }

    @Override
    public boolean getPadding(Rect padding) {
        return wrapped.getPadding(padding);
    }

    @Override
    public int[] getState() {
        return wrapped.getState();
    }

    @Override
    public Region getTransparentRegion() {
        return wrapped.getTransparentRegion();
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        // The request is raised on the wrapper itself and the who argument is ignored, so the
        // wrapper's own host redraws.
        this.invalidateSelf();
    }

    @Override
    public boolean isAutoMirrored() {
        // DrawableCompat handles auto-mirroring, hotspots and tint so these calls also behave on
        // platform levels without the native methods.
        return DrawableCompat.isAutoMirrored(wrapped);
    }

    @Override
    public boolean isStateful() {
        return wrapped.isStateful();
    }

    @Override
    public void jumpToCurrentState() {
        wrapped.jumpToCurrentState();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Keeps the nested bounds equal to the wrapper's, so the nested Drawable draws into the
        // same rectangle.
        wrapped.setBounds(bounds);
    }

    @Override
    protected boolean onLevelChange(int level) {
        // The nested result is passed back, so the wrapper reports a level change only when the
        // nested Drawable did.
        return wrapped.setLevel(level);
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        // scheduleSelf hands the nested Drawable's runnable and time to the wrapper's own
        // callback.
        this.scheduleSelf(what, when);
    }

    @Override
    public void setAlpha(int alpha) {
        wrapped.setAlpha(alpha);
    }

    @Override
    public void setAutoMirrored(boolean mirrored) {
        DrawableCompat.setAutoMirrored(wrapped, mirrored);
    }

    @Override
    public void setChangingConfigurations(int configs) {
        wrapped.setChangingConfigurations(configs);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        wrapped.setColorFilter(colorFilter);
    }

    @Override
    public void setDither(boolean dither) {
        wrapped.setDither(dither);
    }

    @Override
    public void setFilterBitmap(boolean filter) {
        wrapped.setFilterBitmap(filter);
    }

    @Override
    public void setHotspot(float x, float y) {
        DrawableCompat.setHotspot(wrapped, x, y);
    }

    @Override
    public void setHotspotBounds(int left, int top, int right, int bottom) {
        DrawableCompat.setHotspotBounds(wrapped, left, top, right, bottom);
    }

    @Override
    public boolean setState(int[] stateSet) {
        return wrapped.setState(stateSet);
    }

    @Override
    public void setTint(int tintColor) {
        DrawableCompat.setTint(wrapped, tintColor);
    }

    @Override
    public void setTintList(ColorStateList tint) {
        DrawableCompat.setTintList(wrapped, tint);
    }

    @Override
    public void setTintMode(PorterDuff.Mode tintMode) {
        DrawableCompat.setTintMode(wrapped, tintMode);
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        // The superclass call updates the wrapper's own visibility flag first.
        boolean changed = super.setVisible(visible, restart);
        // The nested call sits left of || so it runs every time; a wrapper change (true) with no
        // nested change (false) still returns true.
        return wrapped.setVisible(visible, restart) || changed;
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        // Cancellation takes the same route as scheduleDrawable, through the wrapper's own
        // callback.
        this.unscheduleSelf(what);
    }

}
