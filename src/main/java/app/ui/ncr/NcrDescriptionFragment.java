/*
 * Lets the user edit an NCR description, with a live count of characters remaining and thumbnails
 * of the NCR's images that are not yet uploaded, while a host implementing FormListener owns the
 * data and handles navigation. On each resume the text is reloaded from the host, the options menu
 * is rebuilt and the thumbnails are redrawn. The typed text goes back to the host through
 * saveDescription on pause, on image taps, and before the media and save-and-close actions. The
 * host's project and NCR ids decide which images appear.
 */
package app.ui.ncr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.database.RegistryDatabase;
import app.listeners.FormListener;
import app.ncr2.NcrFile;
import app.util.FileUtils;
import app.util.KeyboardUtils;
import androidx.appcompat.app.ActionBar;
import base.HostActivity;

import uk.co.lantavio.android.snagmasterlite.R;

import java.io.File;
import java.util.List;

public class NcrDescriptionFragment extends Fragment implements View.OnClickListener, TextWatcher, TextView.OnEditorActionListener {

    //widgets
    private EditText descriptionField;
    private TextView charsRemaining;
    private LinearLayout imageContainer;

    //others
    private FormListener actions;
    private RegistryDatabase repository;
    /**
     * Stops the keyboard and focus from being forced on every resume; only the first resume of
     * this fragment instance requests them.
     */
    private boolean focusRequested = false;

    /**
     * Clearing and then appending replaces any leftover text with the host's current description,
     * or leaves the field empty when the host has none. Invalidating the menu makes
     * onCreateOptionsMenu run again so the pinpoint icon follows hasPinpoint, and the thumbnails
     * are reloaded last.
     */
    private void updateDescription() {

        if(actions.getDescription() != null) {
            descriptionField.setText("");
            descriptionField.append(actions.getDescription());
        } else {
            descriptionField.setText("");
        }

        requireActivity().invalidateOptionsMenu();

        loadImages();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement FormListener; if it does not, attaching fails with a
            // ClassCastException that names the context.
            actions = (FormListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement EnterNcrDescriptionActions");
        }
    }


    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_add_ncr_description, menu);

        menu.findItem(R.id.action_save_new).setVisible(false);

        if(actions.hasPinpoint()) {
            menu.findItem(R.id.action_add_pinpoint).setIcon(R.drawable.tap_to_action_pinpoint_set);
        }

        MenuItem pinpointItem = menu.findItem(R.id.action_add_pinpoint);
        // The pinpoint and media items may use custom action views, so taps on those views are
        // wired here to the same host calls that onOptionsItemSelected makes.
        if(pinpointItem != null && pinpointItem.getActionView() != null) {
            ImageView pinpoint = pinpointItem.getActionView().findViewById(R.id.pinpoint_menu_image);
            if(pinpoint != null ) {

                if(actions.hasPinpoint()) {
                    pinpoint.setImageResource(R.drawable.tap_to_action_pinpoint_set);
                }

                pinpoint.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        actions.onPinpointClick();
                    }
                });
            }
        }

        MenuItem mediaItem = menu.findItem(R.id.action_add_media);
        if(mediaItem != null && mediaItem.getActionView() != null) {
            ImageView media = mediaItem.getActionView().findViewById(R.id.media_menu_image);
            if(media != null ) {
                media.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Saves the text first, so the host holds the current description before
                        // it switches to adding media.
                        actions.saveDescription(descriptionField.getText().toString());
                        actions.onAddMedia();
                    }
                });
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        repository = new RegistryDatabase(getActivity());

        View view = inflater.inflate(R.layout.fragment_ncr_description, container, false);

        descriptionField = view.findViewById(R.id.description_text);
        charsRemaining = view.findViewById(R.id.charsRemaining);
        imageContainer = view.findViewById(R.id.linearLayout);

        descriptionField.addTextChangedListener(this);

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Hides the keyboard for any item, including ones this method does not handle and returns
        // false for.
        KeyboardUtils.hideKeyboard(requireContext(), descriptionField);

        if(item.getItemId() == R.id.action_save_close) {
            actions.saveDescription(descriptionField.getText().toString());
            actions.onSaveAndClose();
            return true;
        }

        if(item.getItemId() == R.id.action_add_media) {
            actions.saveDescription(descriptionField.getText().toString());
            actions.onAddMedia();
            return true;
        }

        if(item.getItemId() == R.id.action_add_pinpoint) {
            actions.onPinpointClick();
            return true;
        }

        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Tells the host about the pause, then passes it the current text, so whatever was typed
        // reaches the host when the screen is left.
        actions.onDescriptionPaused();
        actions.saveDescription(descriptionField.getText().toString());
        KeyboardUtils.hideKeyboard(requireContext(), descriptionField);
    }

    @Override
    public void onClick(View v) {
        actions.saveDescription(descriptionField.getText().toString());
        // The tag is the NcrFile set on each thumbnail in loadImages; the text is saved first so
        // the host has it before the image opens.
        NcrFile image = (NcrFile) v.getTag();
        actions.onImageClick(image);
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Only the Done action is consumed, after hiding the keyboard; any other action returns
        // false and gets default handling.
        if(i == EditorInfo.IME_ACTION_DONE) {
            KeyboardUtils.hideKeyboard(requireContext(), descriptionField);
            return true;
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // not used
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        try {
            // For example, 120 typed characters show "2880 characters remaining (Max. 3000)". Any
            // exception while updating the label is printed and ignored.
            charsRemaining.setText((3000 - charSequence.length()) + " characters remaining (Max. 3000)");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // not used
    }

    @Override
    public void onResume() {
        super.onResume();
        updateDescription();

        actions.onDescriptionResumed();

        if(!focusRequested) {
            KeyboardUtils.showKeyboard(requireContext());
            descriptionField.requestFocus();
            focusRequested = true;
        }

        HostActivity host = (HostActivity) getActivity();
        if(host != null) {
            ActionBar controller = host.getSupportActionBar();
            if(controller != null) {
                controller.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    public void loadImages() {

        // Rows come from the host's current project and NCR ids, and the container is emptied
        // first so repeated calls never duplicate thumbnails.
        List<NcrFile> images = repository.getUnuploadedNcrFiles(actions.getProjectId(), actions.getNcrId());

        imageContainer.removeAllViews();

        File imageUploadDir = FileUtils.getImageUploadDir(requireContext());

        // With no upload directory, no thumbnails are added. Each thumbnail path is the directory
        // plus the file's thumbnail URL; decodeFile yields null for a missing or unreadable file,
        // which leaves that cell blank but still clickable.
        if(imageUploadDir != null) {
            for(final NcrFile image : images) {
                Bitmap bitmap = BitmapFactory.decodeFile(imageUploadDir.getPath() + File.separator + image.getThumbnailUrl());
                View inflate = requireActivity().getLayoutInflater().inflate(R.layout.cell_image, null);
                ImageView imageView = inflate.findViewById(R.id.image);
                imageView.setImageBitmap(bitmap);
                imageView.setOnClickListener(this);
                imageView.setTag(image);
                imageContainer.addView(inflate);
            }
        }
    }
}
