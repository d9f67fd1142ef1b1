/*
 * A spinner that reports its dropdown opening and closing to an ActionView listener, and calls a
 * separate selection listener on every setSelection, even when the position has not changed.
 * performClick marks it open; the window regaining focus while it is marked open is taken as the
 * dropdown closing.
 */
package uk.co.lantavio.android.snagmasterlite.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatSpinner;

import app.listeners.ActionView;

public class CustomSpinner extends AppCompatSpinner {
    private AdapterView.OnItemSelectedListener itemSelectedListener;
    private boolean dropdownOpen = false;
    private ActionView eventsListener;

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isDropdownOpen() {
        return dropdownOpen;
    }

    public void dismissDropdown() {
        dropdownOpen = false;
        if (this.eventsListener != null)
            this.eventsListener.onDropdownDismissed();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // The open dropdown takes window focus away, so focus coming back while marked open means
        // it closed, whether by a choice or by a cancel.
        if (isDropdownOpen() && hasWindowFocus) {
            dismissDropdown();
        }
    }

    @Override
    public boolean performClick() {
        // register that the Spinner was clicked
        dropdownOpen = true;
        if (this.eventsListener != null)
            this.eventsListener.onDropdownOpened();
        return super.performClick();
    }

    public void setCustomSpinnerEventsListener(ActionView eventsListener) {
        this.eventsListener = eventsListener;
    }

    public void setOnItemSelectedEvenIfUnchangedListener(AdapterView.OnItemSelectedListener itemSelectedListener) {
        this.itemSelectedListener = itemSelectedListener;
    }

    @Override
    public void setSelection(int position) {
        super.setSelection(position);
        if (itemSelectedListener != null) {
            // The listener gets the requested position and an id of 0, not the adapter's item id.
            itemSelectedListener.onItemSelected(this, getSelectedView(), position, 0);
        }
    }
}
