/*
 * Animates the opacity of all direct children of a ViewGroup as one value. set stores the value as
 * a view tag and applies it to each current child, and get reads that tag back.
 */
package animation;

import android.util.Property;
import android.view.ViewGroup;

import app.resources2.f_2;

public class ChildrenAlphaProperty extends Property<ViewGroup, Float> {
    public static final Property<ViewGroup, Float> CHILDREN_ALPHA =
            new ChildrenAlphaProperty("childrenAlpha");

    private ChildrenAlphaProperty(String name) {
        super(Float.class, name);
    }

    @Override
    public Float get(ViewGroup object) {
        Float alpha = (Float) object.getTag(f_2.E);
        // Nothing is tagged before the first set, so this falls back to fully opaque, 1.0.
        if (alpha != null) {
            return alpha;
        }
        return 1.0F;
    }

    @Override
    public void set(ViewGroup object, Float value) {
        float alpha = value;
        object.setTag(f_2.E, Float.valueOf(alpha));
        // Only the children present at this moment are updated; a child added later keeps its own
        // alpha until the next set.
        int count = object.getChildCount();
        for (int i = 0; i < count; i++) {
            object.getChildAt(i).setAlpha(alpha);
        }
    }
}
