/*
 * Interface for a drawable that holds another drawable, which can be read and replaced.
 */
package app.drawable;

import android.graphics.drawable.Drawable;

public interface DrawableWrapper {
        Drawable getDrawable();

        void setDrawable(Drawable drawable);
}
