/*
 * Holds one gallery image's content Uri and a selected flag, which the adapter flips on each tap
 * before redrawing that cell's check mark.
 */
package app.gallery;

import android.net.Uri;

public class GalleryImage {

    private Uri uri;
    private boolean selected = false;

    public GalleryImage() {
    }

    public Uri getUri() {
        return uri;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setUri(Uri Uri) {
        this.uri = Uri;
    }
}
