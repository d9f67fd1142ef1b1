/*
 * Draws a shape delegate only while the drawable's state set counts as on, and draws nothing
 * otherwise, so one drawable can show or hide a shape as a view changes state. Bounds, alpha,
 * colour filter and tint are forwarded to the delegate. ShapeState holds the delegate and the on
 * flag so that copies made through getConstantState or mutate carry both over.
 */
package shape;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import shapemodel.ShapeAppearanceModel;
import shapemodel.ShapeDelegate;
import shapemodel.Shapeable;
import tint.TintAwareDrawable;

public class StatefulShapeDrawable extends Drawable implements Shapeable, TintAwareDrawable {

    /**
     * Drawables built with newDrawable each get their own copy of this state rather than sharing
     * it.
     */
    static final class ShapeState extends Drawable.ConstantState {
        ShapeDelegate shape;
        boolean stateOn;

        public ShapeState(ShapeDelegate shape) {
            this.shape = shape;
            stateOn = false;
        }

        public ShapeState(ShapeState orig) {
            // The copy gets a separate delegate object, made from the original delegate's constant
            // state, and keeps the original's on flag.
            shape = (ShapeDelegate) orig.shape.getConstantState().newDrawable();
            stateOn = orig.stateOn;
        }

        @Override
        public int getChangingConfigurations() {
            // Returning 0 declares that no configuration change affects this state.
            return 0;
        }

        @NonNull
        @Override
        public StatefulShapeDrawable newDrawable() {
            return new StatefulShapeDrawable(new ShapeState(this));
        }
    }

    private ShapeState state;

    public StatefulShapeDrawable(ShapeAppearanceModel shapeAppearanceModel) {
        this(new ShapeState(new ShapeDelegate(shapeAppearanceModel)));
    }

    private StatefulShapeDrawable(ShapeState state) {
        this.state = state;
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    public void setShapeAppearanceModel(@NonNull ShapeAppearanceModel shapeAppearanceModel) {
        state.shape.setShapeAppearanceModel(shapeAppearanceModel);
    }

    @NonNull
    @Override
    public StatefulShapeDrawable mutate() {
        // Each call swaps in a fresh copy of the state, so this drawable stops sharing its
        // delegate with any other drawable made from the same constant state.
        state = new ShapeState(state);
        return this;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Nothing is drawn while the flag is off, even though bounds and tint keep being passed to
        // the delegate.
        if (state.stateOn)
            state.shape.draw(canvas);
    }

    @NonNull
    @Override
    public ConstantState getConstantState() {
        return state;
    }

    @Override
    public int getOpacity() {
        return state.shape.getOpacity();
    }

    @Override
    protected void onBoundsChange(@NonNull Rect bounds) {
        super.onBoundsChange(bounds);
        state.shape.setBounds(bounds);
    }

    @Override
    protected boolean onStateChange(@NonNull int[] state) {
        // The parameter shadows the field, so the saved state is reached through this.state. The
        // result is true when the base class or the delegate reports a change, or when the on flag
        // flips; for example, switching on with an unchanged delegate still returns true, so
        // callers of setState learn that the appearance changed.
        boolean changed = super.onStateChange(state);
        if (this.state.shape.setState(state)) {
            changed = true;
        }
        boolean stateOn = DrawStates.isStateOn(state);
        if (this.state.stateOn == stateOn) {
            return changed;
        }
        this.state.stateOn = stateOn;
        return true;
    }

    @Override
    public void setAlpha(int alpha) {
        state.shape.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        state.shape.setColorFilter(colorFilter);
    }

    @Override
    public void setTintList(ColorStateList tint) {
        state.shape.setTintList(tint);
    }

    @Override
    public void setTintMode(PorterDuff.Mode tintMode) {
        state.shape.setTintMode(tintMode);
    }

    @Override
    public void setTint(int tintColor) {
        state.shape.setTint(tintColor);
    }
}
