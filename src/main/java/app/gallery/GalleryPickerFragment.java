/*
 * Shows the device's images in a selectable grid once read-storage permission is held. The
 * lifecycle runs onAttach, which takes the host as AddGalleryImagesActions, then onCreateView,
 * which builds the RecyclerView, then onActivityCreated, which gets the ViewModel and calls
 * checkPermissionAndLoad. That method either loads at once or asks for permission and loads from
 * the result callback. The image list is cached in the ViewModel, so later loads reuse it instead
 * of querying MediaStore again.
 */
package app.gallery;

import android.Manifest;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.injection.ViewModelFactories;
import app.util.PermissionDeniedDialog;

import java.util.ArrayList;
import java.util.List;

import uk.co.lantavio.android.snagmasterlite.R;
import androidx.core.content.ContextCompat;

public class GalleryPickerFragment extends Fragment {
    private RecyclerView recyclerView;
    private GalleryImageAdapter adapter;
    private GalleryViewModel viewModel;
    private AddGalleryImagesActions actions;
    private List<GalleryImage> images;

    private void requestStoragePermission() {
        // Request code 1 is the value onRequestPermissionsResult matches on.
        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
    }

    private void loadImages() {

        images = viewModel.getImages();

        // Null means this ViewModel has never loaded, so the query runs once and its result is
        // kept for later calls, for example after a configuration change.
        if (images == null) {
            images = queryImages(requireContext());
            viewModel.setImages(images);
        }

        updateAdapter();

    }

    public static GalleryPickerFragment newInstance() {
        return new GalleryPickerFragment();
    }

    public void updateAdapter() {
        // The first call attaches a new adapter and later calls hand the list to the existing one;
        // both paths need recyclerView from onCreateView.
        if (recyclerView.getAdapter() == null) {
            if (adapter == null) {
                adapter = new GalleryImageAdapter(getActivity(), images, actions);
            }
            recyclerView.setAdapter(adapter);
        } else {
            adapter.replaceImages(images);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // The ViewModel is scoped to this fragment and must exist before checkPermissionAndLoad,
        // because loadImages and queryImages both read it.
        GalleryViewModelFactory viewModelFactory = ViewModelFactories.createBaseViewModel(getActivity());
        viewModel = new ViewModelProvider(this, viewModelFactory).get(GalleryViewModel.class);

        checkPermissionAndLoad();

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement the callbacks; otherwise attaching fails with a
            // ClassCastException whose message names the host.
            actions = (AddGalleryImagesActions) context;
        } catch (ClassCastException cce) {
            throw new ClassCastException(context.toString() + " must implement AddGalleryImagesActions");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_gallery_image, container, false);
        recyclerView = view.findViewById(R.id.rv_add_gallery_images);
        recyclerView.addItemDecoration(new MarginItemDecoration(requireContext()));
        recyclerView.setHasFixedSize(true);
        return view;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // An empty grantResults array means the request was interrupted, and it is handled
                // like a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadImages();
                } else {
                    PermissionDeniedDialog.newInstance(true, "Storage").show(getChildFragmentManager(), "dialog");
                }
            }
        }
    }

    public void checkPermissionAndLoad() {

        int permissionCheck = ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE);

        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        } else {
            requestStoragePermission();
        }
    }

    public List<GalleryImage> queryImages(Context context) {
        List<Uri> uris = new ArrayList<>();

        String[] projection = {MediaStore.Images.Media._ID};
        // Only image ids are read, newest first by date taken; a null cursor gives an empty list.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
        if (cursor != null) {
            cursor.moveToFirst();
            // On an empty cursor isAfterLast is already true, so the loop body never runs.
            while (!cursor.isAfterLast()) {
                int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                long imageId = cursor.getLong(columnIndex);
                // Each id becomes a content Uri under the external images collection; for example,
                // id 42 gives that collection's Uri with /42 appended.
                Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId);
                uris.add(uri);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return viewModel.toGalleryImages(uris);
    }

}
