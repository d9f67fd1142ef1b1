/*
 * Lists the WelsaZa forms of one configuration grouped into sections, one FormAdapter per key of
 * the map the SnagViewModel returns for configId. newInstance stores the form name and string
 * configuration id in arguments that onCreate reads back for the titles and the query. The
 * inherited filter box is hidden because the query ignores its text. onItemClick maps a flat
 * position back to a form through the same map that built the adapter, and opens it through the
 * host only when it belongs to the session's current project.
 */
package app.listing;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import java.util.List;
import java.util.Map;

import model2.Project;

import app.filter2.BaseSnagListFragment;
import app.form3.WelsaZa;
import app.injection.ViewModelFactories;
import app.listeners.InfoPageActions;
import app.prefs.SessionPreferences;
import app.snag.attachment.SectionedAdapter;
import app.util.KeyboardUtils;
import base.HostActivity;

/**
 * Lists forms of one configuration awaiting upload, grouped into sections; the host must implement
 * InfoPageActions.
 */
public class PendingFormDialog extends BaseSnagListFragment
{
    private Map<String, List<WelsaZa>> groupedForms;
    private SnagViewModel viewModel;

    private SessionPreferences session;
    private InfoPageActions actions;

    private String formName;
    /**
     * Kept as a string here and passed unchanged to getComments.
     */
    private String configId;

    /**
     * Without a dialog or window this does nothing; otherwise a 1080x1920 display gives an
     * 810x1440 centred window.
     */
    private void resizeDialog()
    {
        if (getDialog() == null) return;

        Window w = getDialog().getWindow();
        if (w != null)
        {
            Point size = new Point();

            if (w.getWindowManager() != null)
            {
                Display d = w.getWindowManager().getDefaultDisplay();
                d.getSize(size);

                w.setLayout((int) (size.x * 0.75), (int) (size.y * 0.75));
                w.setGravity(Gravity.CENTER);
            }
        }
    }

    /**
     * Keys must match those read in onCreate; bundled arguments survive the system recreating the
     * fragment.
     */
    public static PendingFormDialog newInstance(String formName, String configId)
    {
        Bundle bundle = new Bundle();
        bundle.putString("argDalroTraName", formName);
        bundle.putString("argDalroTraConfigId", configId);

        PendingFormDialog fragment = new PendingFormDialog();
        fragment.setArguments(bundle);

        return fragment;
    }

    /** Read here, before the dialog (tablets) or the page (phones) is built. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (getArguments() != null)
        {
            formName = getArguments().getString("argDalroTraName");
            configId = getArguments().getString("argDalroTraConfigId");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialogBox = super.onCreateDialog(savedInstanceState);

        dialogBox.setTitle(formName + " Pending Upload");

        // Clearing FLAG_DIM_BEHIND leaves the screen behind the dialog undimmed.
        if (dialogBox.getWindow() != null) dialogBox.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        return dialogBox;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // Throwing at attach time means actions is set before any click can reach it.
        if (context instanceof InfoPageActions) actions = (InfoPageActions) context;
        else throw new ClassCastException(context.toString() + " must implement InfoPageActions");
    }

    @Override
    protected void filterItems(String text)
    {
        // The text argument is not used; each call reloads all forms of configId and replaces
        // groupedForms together with the adapter.
        groupedForms = viewModel.getComments(configId);
        SectionedAdapter adapter = new SectionedAdapter(getActivity());

        for (String key : groupedForms.keySet()) adapter.addSection(key, new FormAdapter(getActivity(), groupedForms.get(key), formName));

        listView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        session = new SessionPreferences(getActivity());

        SnagViewModelFactory factory = ViewModelFactories.createStatsViewModel(requireContext());
        viewModel = new ViewModelProvider(this, factory).get(SnagViewModel.class);

        setHasOptionsMenu(true);

        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // Hidden because filtering has no effect on this list.
        filterEditText.setVisibility(View.GONE);

        return rootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        resizeDialog();
    }

    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id)
    {
        KeyboardUtils.hideKeyboard(requireContext(), filterEditText);

        WelsaZa welsaZa = null;

        // each section takes one header row followed by its items
        for (String key : groupedForms.keySet())
        {
            List<WelsaZa> forms = groupedForms.get(key);

            if (forms == null) continue;

            // With sections of 1 and 4, position 3 fails 3 < 2, becomes 1, and selects index 0 of
            // the second section.
            if (position < forms.size() + 1)
            {
                welsaZa = forms.get(position-1);
                break;
            }

            position -= (forms.size() + 1);
        }

        if (welsaZa == null) return;

        // Forms from another project are not opened; a long toast 500 pixels below the top names
        // that project when snagStore finds it, or else gives a generic hint.
        if (!welsaZa.getProjectId().equals(session.getCurrentProjectId())) {
            Project project = snagStore.getProjectByProjectId(welsaZa.getProjectId());

            if (project != null) {
                Toast toast = Toast.makeText(getActivity(), "To edit this form please go to project - " + project.getProjectName(), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP, 0, 500);
                toast.show();
            } else {
                Toast toast = Toast.makeText(getActivity(), "To edit this form please go to the project that created it", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP, 0, 500);
                toast.show();
            }
        } else {
            // The flag is true only for a form never uploaded, matching the New title FormAdapter
            // shows.
            if (!welsaZa.isHasBeenUploaded()) actions.openForm(welsaZa, formName,true);
            else actions.openForm(welsaZa, formName,false);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Off tablets, the host's title and options menu are updated; on tablets onStart resizes
        // the dialog instead.
        if(! session.isTablet())
        {
            HostActivity hostActivity = (HostActivity) getActivity();

            if (hostActivity != null)
            {
                hostActivity.setTitle(formName + " Pending Upload");

                if (hostActivity.getSupportActionBar() != null) hostActivity.getSupportActionBar().invalidateOptionsMenu();
            }
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // The dialog window exists by now, so it can take three quarters of the display each way.
        if (session.isTablet()) resizeDialog();
    }
}
