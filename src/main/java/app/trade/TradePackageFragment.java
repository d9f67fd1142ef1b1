/*
 * Lists the project's trade packages under group headers, with a filter field and two buttons that
 * switch between grouping by subcontractor and by trade package. The chosen grouping is stored per
 * project in settingsDatabase. Each button handler writes it there, restyles the buttons and
 * reruns filterItems. filterItems reads the grouping back, asks the view model for grouped
 * packages, flattens them into header and cell rows and hands them to the adapter. The hosting
 * activity must implement AttachmentListener, which supplies the project id, the selected package,
 * the screen title and tap handling.
 */
package app.trade;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import compat.ColorUtils;
import app.filter2.BaseFilterableListFragment;
import app.injection.ViewModelFactories;
import app.listeners.AttachmentListener;
import model2.CostCode;
import androidx.appcompat.view.ContextThemeWrapper;
import app.model.types.GroupBy;
import app.util.KeyboardUtils;

import uk.co.lantavio.android.snagmasterlite.R;

public class TradePackageFragment extends BaseFilterableListFragment {
    private TradePackageViewModel viewModel;
    private TradePackageAdapter adapter;
    private AttachmentListener actions;

    private MaterialButton subcontractorButton;
    private MaterialButton packageButton;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast fails at attach time rather than later, and the rethrown exception names
            // the context that lacks the interface.
            actions = (AttachmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement TradePackageActions");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        TradePackageViewModelFactory viewModelFactory = ViewModelFactories.createAuthViewModel(getActivity(),
                actions.getProjectId(), null);
        // Scoped to this fragment, so the same view model is returned while the fragment lives,
        // even if its view is recreated.
        viewModel = new ViewModelProvider(this, viewModelFactory).get(TradePackageViewModel.class);

        // Group by
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Both buttons share these params; with weight 1 each, the free width of the row is split
        // evenly between them.
        layoutParams.weight = 1;
        subcontractorButton = new MaterialButton(new ContextThemeWrapper(view.getContext(),
                R.style.Widget_MaterialComponents_Button),
                null, 0);
        subcontractorButton.setLayoutParams(layoutParams);
        subcontractorButton.setText(getString(R.string.group_by_subcon));
        // A tint of colour 0 is fully transparent, so an unselected button shows no fill; the
        // selected one is later tinted with the action bar colour.
        subcontractorButton.setBackgroundTintList(ColorStateList.valueOf(0));
        subcontractorButton.setTextColor(ColorUtils.resolveColor(view.getContext(), R.color.black));
        buttonLayout.addView(subcontractorButton);
        subcontractorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubcontractorGroupSelected();
            }
        });

        packageButton = new MaterialButton(new ContextThemeWrapper(view.getContext(), R.style.Widget_MaterialComponents_Button), null, 0);
        packageButton.setText(getString(R.string.group_by_package));
        packageButton.setLayoutParams(layoutParams);
        packageButton.setBackgroundTintList(ColorStateList.valueOf(0));
        packageButton.setTextColor(ColorUtils.resolveColor(view.getContext(), R.color.black));
        buttonLayout.addView(packageButton);
        packageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPackageGroupSelected();
            }
        });

        // Only a stored GROUP_BY_TRADE_PACKAGE selects package grouping; any other stored value
        // falls to subcontractor grouping. Either call also writes the option back and builds the
        // first list.
        if (settingsDatabase.getTradePackageGroupingOption(actions.getProjectId()) == GroupBy.GROUP_BY_TRADE_PACKAGE) {
            onPackageGroupSelected();
        } else {
            onSubcontractorGroupSelected();
        }
    }

    private void onPackageGroupSelected() {
        if (getActivity() != null) {
            KeyboardUtils.hideKeyboard(getActivity(), filterEditText);
        }
        // Must come before filterItems, which rereads the option from settingsDatabase rather than
        // taking it as an argument.
        settingsDatabase.setTradePackageGroupingOption(GroupBy.GROUP_BY_TRADE_PACKAGE, actions.getProjectId());
        packageButton.setBackgroundTintList(ColorStateList.valueOf(ColorUtils.resolveColor(rootView.getContext(), R.color.action_bar_background)));
        packageButton.setSelected(true);
        subcontractorButton.setBackgroundTintList(ColorStateList.valueOf(0));
        filterItems(getFilterText());
    }

    private void onSubcontractorGroupSelected() {
        if (getActivity() != null) {
            KeyboardUtils.hideKeyboard(getActivity(), filterEditText);
        }
        settingsDatabase.setTradePackageGroupingOption(GroupBy.GROUP_BY_SUBCONTRACTOR, actions.getProjectId());
        subcontractorButton.setBackgroundTintList(ColorStateList.valueOf(ColorUtils.resolveColor(rootView.getContext(), R.color.action_bar_background)));
        subcontractorButton.setSelected(true);
        packageButton.setBackgroundTintList(ColorStateList.valueOf(0));
        filterItems(getFilterText());
    }

    private void updateEmptyView(int filteredSize) {
        // The count includes header rows, so a group with no packages still shows its header and
        // hides the message.
        if (filteredSize == 0) {
            emptyMessage.setText("No Trade Packages\nfound");
            emptyMessage.setVisibility(View.VISIBLE);
        } else {
            emptyMessage.setVisibility(View.GONE);
        }
    }

    private HashMap<String, Object> createHeader(String label) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("label", label);
        map.put("type", "header");
        return map;
    }

    private Map<String, Object> createSection(CostCode tradePackage) {
        Map<String, Object> map = new HashMap<>();
        map.put("label", tradePackage);
        map.put("type", "section");
        return map;
    }

    @Override
    protected void filterItems(String filterText) {
        // Groups come back keyed by header text, and rows follow the returned map's key order.
        Map<String, List<CostCode>> groupedItems = viewModel.groupTradePackages(actions.getProjectId(), filterText,
                settingsDatabase.getTradePackageGroupingOption(actions.getProjectId()));
        List<Map<String, Object>> arrayList = new ArrayList<>();
        // For example, {Electrics: [a, b], Plumbing: [c]} becomes header, a, b, header, c, which
        // is five rows; a null group list still adds its header.
        for (String key : groupedItems.keySet()) {
            arrayList.add(createHeader(key));
            List<CostCode> tradePackages = groupedItems.get(key);
            if (tradePackages != null) {
                for (CostCode tradePackage : tradePackages) {
                    arrayList.add(createSection(tradePackage));
                }
            }
        }
        updateEmptyView(arrayList.size());

        // The adapter is built once, on the first filter, and captures the selected package then;
        // later calls only replace the rows and the grouping.
        if (adapter == null) {
            adapter = new TradePackageAdapter(getActivity(), actions, arrayList, actions.getSelectedTradePackage(),
                    settingsDatabase.getTradePackageGroupingOption(actions.getProjectId()));
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setData(arrayList, settingsDatabase.getTradePackageGroupingOption(actions.getProjectId()));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getActivity() != null) {
            // Hides the keyboard the filter field may have opened, so it does not stay up after
            // the list's views are gone.
            KeyboardUtils.hideKeyboard(getActivity(), filterEditText);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, so the title is restored when the user comes back to this screen.
        actions.setScreenTitle("Trade Package");
    }
}
