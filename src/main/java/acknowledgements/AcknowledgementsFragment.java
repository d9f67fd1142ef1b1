/*
 * Builds a ListView in code and fills it from the R.array.acknowledgements string array, one
 * simple_list_item_1 row per entry.
 */
package acknowledgements;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import uk.co.lantavio.android.snagmasterlite.R;

/**
 * Lists the libraries the app is built on, opened from the Credits section of the settings.
 */
public class AcknowledgementsFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog returns null when the fragment is embedded rather than shown as a dialog, so
        // the title is set only in the dialog case.
        if (getDialog() != null) {
            getDialog().setTitle("Acknowledgements");
        }
        ListView listView = new ListView(getActivity());
        listView.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.acknowledgements)));
        return listView;
    }
}
