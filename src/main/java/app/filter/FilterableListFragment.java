/*
 * Base fragment for a filterable list screen: it inflates a layout with a filter box, a banner and
 * a RecyclerView, and leaves the filtering itself to subclasses through applyFilter. Every text
 * change in the filter box calls applyFilter with the full current text, and onResume calls it
 * again so a returning screen re-filters with the text still in the box. onCreateView must run
 * before onResume, getFilterText or updateSelectionBanner, because those use the views it looks
 * up. updateSelectionBanner turns a selection count and optional minimum and maximum into a
 * coloured message.
 */
package app.filter;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.database.RegistryDatabase;
import app.prefs.SessionPreferences;
import app.util.KeyboardUtils;

import uk.co.lantavio.android.snagmasterlite.R;

public abstract class FilterableListFragment extends Fragment implements TextWatcher {

    protected RegistryDatabase dataHelper;
    protected RecyclerView recyclerView;
    private TextView bannerText;
    private EditText filterEditText;

    /**
     * Receives the whole filter text each time, not just the change; an empty string means the box
     * is empty.
     */
    protected abstract void applyFilter(String text);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_filterable_recycler, container, false);
        dataHelper = new RegistryDatabase(getContext());
        new SessionPreferences(getContext());
        filterEditText = v.findViewById(R.id.list_filter_edit_text);
        filterEditText.addTextChangedListener(this);
        // The keyboard's search action only hides the keyboard and consumes the action, since
        // filtering has already run as the text changed. Other actions return false so default
        // handling continues.
        filterEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    KeyboardUtils.hideKeyboard(requireContext(), filterEditText);
                    return true;
                }
                return false;
            }
        });
        bannerText = v.findViewById(R.id.banner_text);
        recyclerView = v.findViewById(R.id.list_filter_recyclerview);
        return v;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        applyFilter(charSequence.toString());
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

  @Override
  public void onResume() {
    super.onResume();
    applyFilter(getFilterText());
  }

  @NonNull
  protected String getFilterText() {
    return filterEditText.getText().toString();
  }

  /**
   * i is the number of items selected, and mini and maxi are the allowed bounds, either of which
   * may be null. A null minimum counts as 0, and a null maximum becomes 99,999,999.99, which the
   * checks against 999000 treat as having no upper limit.
   */
  protected void updateSelectionBanner(int i, Double mini, Double maxi) {
    Double min = mini == null ? 0.0 : mini;
    Double max = maxi == null ? 9.999999999E07 : maxi;

    // 0 = green, 1 = amber, 2 = red
    int priority = 2;
    String message = null;

    // With nothing selected and no upper limit, the banner is green with a no-selection message. A
    // bounded range is amber and describes what can be chosen: (0, 25) gives the up-to message
    // with 25.0, and (5, 5) gives the exactly-n message. A range matching none of the three cases
    // leaves message null.
    if (i == 0) {
      if (max > 999000.0) {
        // mini, max = 0, null
        priority = 0;
        message = requireActivity().getString(R.string.no_items_selected);
      } else {
        priority = 1;

        if (min == 0.0 && max > 0.0) {
          // mini, max = 0, 1
          // (mini, maxi) = (0, 25)
          message = requireActivity().getString(R.string.up_to_n_allowed, max);
        } else if (min.doubleValue() == max.doubleValue()) {
          // mini, max (5, 5)
          message = requireActivity().getString(R.string.can_select_n_items, min);

        } else if (min > 0.0 && max > 0.0) {
          // mini, max = (2, 5)
          message = requireActivity().getString(R.string.can_select_n_to_n_items, min, max);
        }

      }
    } else {

      // With no upper limit, any positive count is green and shown with the plural count message.
      if (max > 999000.0) {
        message = i == 1 ? requireActivity().getResources().getQuantityString(R.plurals.n_item_selected, i, i)
                : requireActivity().getResources().getQuantityString(R.plurals.n_item_selected, i, i);
        priority = 0;

      } else {
        // Counts are compared as doubles. For example, 3 with bounds (2, 5) is green with the
        // range message, while 6 with (2, 5) falls to the next branch and keeps the red default.
        if (i >= min && i <= max) {
          priority = 0;

          if (min == 1.0 && max == 1.0) {
            // mini, max (1, 1) selected 1
            message = requireActivity().getString(R.string.n_selected_only_one, i);
          } else if (min == 0.0 && max == 1.0) {
            message = requireActivity().getString(R.string.n_selected_can_select_0_to_1_items, i);
          } else if (min.doubleValue() == max.doubleValue()) {
            // mini max = (3, 3) selected 3
            message = requireActivity().getString(R.string.n_selected_only_n_can_be_selected, i, max);
          } else {
            message = requireActivity().getString(R.string.n_items_selected_can_select_n_to_n_items, i, min, max);
          }
        } else if (i > 0 && (i < min || i > max)) {
          if (min == 1.0 && max == 1.0) {
            message = requireActivity().getString(R.string.n_selected_only_one_can_be_selected, i);
          } else if (min.doubleValue() == max.doubleValue()) {
            message = requireActivity().getString(R.string.n_selected_only_n_can_be_selected_2, i, max);
          } else {
            message = requireActivity().getString(R.string.n_items_selected_select_n_to_n, i, min, max);
          }
        } else {
          // Only a negative count reaches this branch; it is green and its message stays null.
          priority = 0;
        }
      }

    }

    // The banner is made visible on every call. Its colour follows the priority chosen above,
    // which stays red when no branch lowered it.
    bannerText.setVisibility(View.VISIBLE);
    bannerText.setText(message);

    if (priority == 0) {
      bannerText.setTextColor(ContextCompat.getColor(requireContext(),R.color.registry_green));
    } else if (priority == 1) {
      bannerText.setTextColor(ContextCompat.getColor(requireContext(),R.color.registry_amber));
    } else {
      bannerText.setTextColor(ContextCompat.getColor(requireContext(),R.color.registry_red));
    }
  }
}
