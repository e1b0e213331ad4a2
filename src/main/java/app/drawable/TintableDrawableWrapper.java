/*
 * Wraps a drawable and forwards drawing, sizing, state, level, alpha and filter calls to it. It
 * adds a tint that is applied as a PorterDuff color filter on the wrapped drawable. The tint list,
 * tint mode and the wrapped drawable's constant state live in a TintableDrawableState that doubles
 * as this wrapper's ConstantState. newDrawable can then build a new wrapper around a fresh copy
 * with the same tint. Every setState recomputes the tint color for the new state through
 * updateTintFilter. The wrapper is the wrapped drawable's callback and relays its invalidation and
 * scheduling upward.
 */
package app.drawable;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuff.Mode;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.TintAwareDrawable;

class TintableDrawableWrapper extends Drawable implements Drawable.Callback, DrawableWrapper, TintAwareDrawable {
    /**
     * SRC_IN keeps the wrapped drawable's alpha and replaces its color with the tint.
     */
    static final Mode DEFAULT_TINT_MODE = Mode.SRC_IN;

    /**
     * filterSet, tintColor and tintMode record the last filter applied, so updateTintFilter can
     * skip identical ones.
     */
    private boolean filterSet;
    private boolean mutated;
    Drawable wrappedDrawable;
    private int tintColor;
    private Mode tintMode;
    TintableDrawableState state;

    TintableDrawableWrapper(Drawable drawable) {
        // The state is created before setDrawable so setDrawable can save the drawable's constant
        // state into it. With state still null, createState gives defaults.
        state = createState();
        setDrawable(drawable);
    }

    /**
     * Used by newDrawable: this shares the given state and rebuilds the wrapped drawable from its
     * saved constant state.
     */
    TintableDrawableWrapper(TintableDrawableState tintableDrawableState, Resources resources) {
        state = tintableDrawableState;
        restoreDrawable(resources);
    }

    private void restoreDrawable(Resources resources) {
        if ((state != null) && (state.constantState != null)) {
            setDrawable(state.constantState.newDrawable(resources));
        }
    }

    // Applies the tint as a color filter; returns true when the filter changed
    private boolean updateTintFilter(int[] stateSet) {
        // A subclass returning false leaves any filter untouched, whether set or cleared.
        if (!canApplyTint()) {
            return false;
        }

        ColorStateList tintList = state.tintList;
        PorterDuff.Mode tintMode = state.tintMode;
        if ((tintList != null) && (tintMode != null)) {
            // Picks the color for stateSet and falls back to the default. For example, with
            // pressed red and default gray, {pressed} gives red. A later state without pressed
            // gives gray, which differs from tintColor, so the filter is reapplied and the method
            // returns true.
            int color = tintList.getColorForState(stateSet, tintList.getDefaultColor());
            if ((!filterSet) || (color != tintColor) || (tintMode != this.tintMode)) {
                // This overload builds a PorterDuff filter and ends in
                // setColorFilter(ColorFilter), which is forwarded to the wrapped drawable.
                setColorFilter(color, tintMode);
                tintColor = color;
                this.tintMode = tintMode;
                filterSet = true;
                return true;
            }
        } else {
            // A missing tint list or mode removes the filter instead.
            filterSet = false;
            clearColorFilter();
            return false;
        }

        return false;
    }

    public final void setDrawable(Drawable drawable) {
        if (wrappedDrawable != null) {
            // Detaching the old drawable stops its invalidations from reaching this wrapper.
            wrappedDrawable.setCallback(null);
        }

        wrappedDrawable = drawable;

        if (drawable != null) {
            drawable.setCallback(this);
            // wrappedDrawable is assigned first so these setters forward to the new drawable.
            // Copying its own values back leaves it unchanged, but syncs the wrapper's fields.
            // setState also applies the tint for the drawable's current state.
            setVisible(drawable.isVisible(), true);
            setState(drawable.getState());
            setLevel(drawable.getLevel());
            setBounds(drawable.getBounds());

            if (state != null) {
                state.constantState = drawable.getConstantState();
            }
        }

        invalidateSelf();
    }

    public final Drawable getDrawable() {
        return wrappedDrawable;
    }

    protected boolean canApplyTint() {
        return true;
    }

    TintableDrawableState createState() {
        return new TintableDrawableStateImpl(state, null);
    }

    public void draw(Canvas canvas) {
        // This and most forwarding methods dereference wrappedDrawable without a null check, so it
        // must be set before use.
        wrappedDrawable.draw(canvas);
    }

    public int getChangingConfigurations() {
        int changingConfigurations = super.getChangingConfigurations();
        int stateConfigurations = 0;
        if (state != null) {
            stateConfigurations = state.getChangingConfigurations();
        }

        return changingConfigurations | stateConfigurations | wrappedDrawable.getChangingConfigurations();
    }

    public ConstantState getConstantState() {
        if ((state != null) && (state.hasConstantState())) {
            // Changing configurations are refreshed before the state is handed out. Without a
            // wrapped constant state, null is returned and the wrapper cannot be copied.
            state.changingConfigurations = getChangingConfigurations();
            return state;
        }

        return null;
    }

    public Drawable getCurrent() {
        return wrappedDrawable.getCurrent();
    }

    public int getIntrinsicHeight() {
        return wrappedDrawable.getIntrinsicHeight();
    }

    public int getIntrinsicWidth() {
        return wrappedDrawable.getIntrinsicWidth();
    }

    public int getMinimumHeight() {
        return wrappedDrawable.getMinimumHeight();
    }

    public int getMinimumWidth() {
        return wrappedDrawable.getMinimumWidth();
    }

    public int getOpacity() {
        return wrappedDrawable.getOpacity();
    }

    public boolean getPadding(Rect rect) {
        return wrappedDrawable.getPadding(rect);
    }

    public int[] getState() {
        return wrappedDrawable.getState();
    }

    public Region getTransparentRegion() {
        return wrappedDrawable.getTransparentRegion();
    }

    public void invalidateDrawable(Drawable drawable) {
        invalidateSelf();
    }

    public boolean isAutoMirrored() {
        return wrappedDrawable.isAutoMirrored();
    }

    public boolean isStateful() {
        ColorStateList tintList = null;
        if ((canApplyTint()) && (state != null)) {
            tintList = state.tintList;
        }

        // The wrapper is stateful when the tint varies by state, even if the wrapped drawable does
        // not. Views then deliver state changes that retint it.
        return ((tintList != null) && (tintList.isStateful())) || (wrappedDrawable.isStateful());
    }

    public void jumpToCurrentState() {
        wrappedDrawable.jumpToCurrentState();
    }

    public Drawable mutate() {
        // This runs only once, because super.mutate returns this. The new state copies the old
        // tint but is owned by this wrapper alone. The wrapped drawable is mutated too, and its
        // new constant state is stored.
        if ((!mutated) && (super.mutate() == this)) {
            state = createState();
            if (wrappedDrawable != null) {
                wrappedDrawable.mutate();
            }

            if (state != null) {
                ConstantState constantState;
                if (wrappedDrawable != null) {
                    constantState = wrappedDrawable.getConstantState();
                } else {
                    constantState = null;
                }

                state.constantState = constantState;
            }

            mutated = true;
        }

        return this;
    }

    protected void onBoundsChange(Rect rect) {
        if (wrappedDrawable != null) {
            wrappedDrawable.setBounds(rect);
        }
    }

    protected boolean onLevelChange(int i) {
        // The result tells whether the level change altered the wrapped drawable's appearance.
        return wrappedDrawable.setLevel(i);
    }

    public void scheduleDrawable(Drawable drawable, Runnable runnable, long when) {
        scheduleSelf(runnable, when);
    }

    public void setAlpha(int i) {
        wrappedDrawable.setAlpha(i);
    }

    public void setAutoMirrored(boolean z) {
        wrappedDrawable.setAutoMirrored(z);
    }

    public void setChangingConfigurations(int i) {
        wrappedDrawable.setChangingConfigurations(i);
    }

    public void setColorFilter(ColorFilter colorFilter) {
        wrappedDrawable.setColorFilter(colorFilter);
    }

    public void setDither(boolean z) {
        wrappedDrawable.setDither(z);
    }

    public void setFilterBitmap(boolean z) {
        wrappedDrawable.setFilterBitmap(z);
    }

    public boolean setState(int[] state) {
        boolean changed = wrappedDrawable.setState(state);
        // updateTintFilter is evaluated first so it always runs. The result is true if either the
        // drawable or the tint changed.
        return updateTintFilter(state) || changed;
    }

    public void setTint(int i) {
        // A single color becomes a one-color list that is the same for every state.
        setTintList(ColorStateList.valueOf(i));
    }

    public void setTintList(ColorStateList colorStateList) {
        // This dereferences state, so it must be non-null. The new list is applied right away for
        // the current state.
        state.tintList = colorStateList;
        updateTintFilter(getState());
    }

    public void setTintMode(Mode mode) {
        state.tintMode = mode;
        updateTintFilter(getState());
    }

    public boolean setVisible(boolean z, boolean z1) {
        boolean changed = super.setVisible(z, z1);
        // The wrapped setVisible is evaluated first so it always runs. The result is true if
        // either visibility changed.
        return wrappedDrawable.setVisible(z, z1) || changed;
    }

    public void unscheduleDrawable(Drawable drawable, Runnable runnable) {
        unscheduleSelf(runnable);
    }

    private static class TintableDrawableStateImpl extends TintableDrawableState {
        TintableDrawableStateImpl(TintableDrawableState tintableDrawableState, Resources resources) {
            super(tintableDrawableState, resources);
        }

        public Drawable newDrawable(Resources resources) {
            return new TintableDrawableWrapper(this, resources);
        }
    }

    /**
     * Holds what copies share: the tint list, tint mode, the wrapped drawable's constant state and
     * changing configurations. Copying from a null source gives no tint list and SRC_IN.
     */
    protected static abstract class TintableDrawableState extends ConstantState {
        int changingConfigurations;
        ConstantState constantState;
        ColorStateList tintList = null;
        Mode tintMode = DEFAULT_TINT_MODE;

        TintableDrawableState(TintableDrawableState tintableDrawableState, Resources resources) {
            super();
            if (tintableDrawableState != null) {
                changingConfigurations = tintableDrawableState.changingConfigurations;
                constantState = tintableDrawableState.constantState;
                tintList = tintableDrawableState.tintList;
                tintMode = tintableDrawableState.tintMode;
            }
        }

        boolean hasConstantState() {
            return constantState != null ? true : false;
        }

        public int getChangingConfigurations() {
            int stateConfigurations;
            if (constantState != null) {
                stateConfigurations = constantState.getChangingConfigurations();
            } else {
                stateConfigurations = 0;
            }

            // Combines this state's own bits with those of the wrapped constant state.
            return changingConfigurations | stateConfigurations;
        }

        public Drawable newDrawable() {
            return newDrawable(null);
        }

        public abstract Drawable newDrawable(Resources resources);
    }
}
