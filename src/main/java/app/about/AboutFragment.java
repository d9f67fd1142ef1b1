/*
 * Fills the version text from AppVersionInfo when the view is inflated and routes the continue
 * button to this fragment's onClick. The click writes the about-prompted flag to AppPreferences
 * and then ends the hosting activity.
 */
package app.about;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.prefs.AppPreferences;
import app.util.AppVersionInfo;

import uk.co.lantavio.android.snagmasterlite.R;

/**
 * The about page shown once on first start: the app's name and version, and a button that
 * records it as seen and closes the screen.
 */
public class AboutFragment extends Fragment implements View.OnClickListener {

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        TextView versionText = view.findViewById(R.id.about_version_text);
        versionText.setText(AppVersionInfo.getVersionLabel(requireContext()));
        view.findViewById(R.id.about_continue_button).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The flag is stored before finishing so the prompt is not shown again on the next start;
        // requireContext and requireActivity throw if the fragment is detached.
        new AppPreferences(requireContext()).setAboutPrompted(true);
        requireActivity().finish();
    }
}
