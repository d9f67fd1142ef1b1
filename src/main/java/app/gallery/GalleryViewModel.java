/*
 * Keeps gallery picker state that outlives the fragment's views: the cached image list, the
 * selected Uris and a selection count published through LiveData. The count and the Uri list
 * change through separate methods and are not tied to each other here.
 */
package app.gallery;

import android.net.Uri;
import android.view.View;

import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.List;
import androidx.lifecycle.MutableLiveData;

public class GalleryViewModel extends ViewModel {

    private List<GalleryImage> images;
    private int selectedCount = 0;
    public MutableLiveData<Integer> countLiveData = new MutableLiveData<>();
    private ArrayList<Uri> selectedUris = new ArrayList<>();


    public void addSelected(GalleryImage galleryImage) {
        selectedUris.add(galleryImage.getUri());
    }

    public void decrement() {
        // The count never drops below zero; at zero, a call neither changes nor publishes
        // anything.
        if (selectedCount >= 1) {
            selectedCount--;
            countLiveData.setValue(selectedCount);
        }
    }

    public List<GalleryImage> getImages() {
        return images;
    }

    public ArrayList<Uri> getSelectedUris() {
        return selectedUris;
    }

    public MutableLiveData<Integer> getCountLiveData() {
        // Publishes the current count before returning, so a new observer receives it even if
        // nothing changed; setValue must run on the main thread.
        countLiveData.setValue(selectedCount);
        return countLiveData;
    }

    public void increment() {
        selectedCount++;
        countLiveData.setValue(selectedCount);
    }

    public int getSelectedVisibility() {
        // For example, a count of 2 gives VISIBLE and a count of 0 gives GONE.
        return selectedCount > 0 ? View.VISIBLE : View.GONE;
    }

    public void removeSelected(GalleryImage galleryImage) {
        selectedUris.remove(galleryImage.getUri());
    }

    public void setImages(List<GalleryImage> images) {
        this.images = images;
    }

    public List<GalleryImage> toGalleryImages(List<Uri> uris) {
        List<GalleryImage> galleryImages = new ArrayList<>();
        for (Uri uri : uris) {
            GalleryImage galleryImage = new GalleryImage();
            galleryImage.setUri(uri);
            galleryImages.add(galleryImage);
        }

        return galleryImages;
    }

}
