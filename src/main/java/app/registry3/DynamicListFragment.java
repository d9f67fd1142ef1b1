/*
 * Shows a searchable list of trade-package cost codes for one configured field and lets the user
 * tick codes on and off. The selection itself lives in the host activity, reached through
 * ItemPresenter, so the fragment only reads and updates it there. The title and field come from
 * the arguments in onViewCreated. Each filter call rebuilds the adapter from a fresh search, and
 * each toggle refreshes one row and a banner that compares the selected count with the field's
 * minimum and maximum.
 */
package app.registry3;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.List;

import model2.CostCode;

import app.filter.FilterableListFragment;
import app.listeners.ItemPresenter;
import app.model.WelsaZaField;
import app.registry2.ConfigField;

public class DynamicListFragment extends FilterableListFragment {
	private FlatAdapter adapter;
	private ConfigField config;
	private ItemPresenter actions;
	private String title;
	
	/**
	 * The title and field are put into the arguments rather than fields, so they are restored when
	 * the fragment is recreated.
	 */
	public static DynamicListFragment newInstance(String title, ConfigField field, WelsaZaField value) {
		DynamicListFragment instance = new DynamicListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putSerializable("configField", field);
		bundle.putSerializable("formField", value);
		instance.setArguments(bundle);
		return instance;
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
	      this.actions = (ItemPresenter) context;
		} catch (ClassCastException e) {
	      throw new ClassCastException(context.toString() + " must implement WelsaZaDynamicListActions");
	    }
	}
	
	@Override
	public void onResume() {
		super.onResume();
		actions.setScreenTitle(this.title);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
    	
    	if (getArguments() != null) {
    		this.title = getArguments().getString("title");
    		this.config = (ConfigField) getArguments().getSerializable("configField");
    	}

		this.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        this.recyclerView.addItemDecoration(new DividerItemDecoration(requireContext(), LinearLayoutManager.VERTICAL));
        this.recyclerView.setHasFixedSize(true);
        
    	// The config is dereferenced here, so the fragment depends on the arguments supplied by
    	// newInstance.
    	updateSelectionBanner(this.actions.getSelectedCount(this.config), this.config.getFieldMin(), this.config.getFieldMax());
	}
	
	@Override
	protected void applyFilter(String txt) {
		List<CostCode> items = this.dataHelper.searchTradePackages(actions.getProjectId(), txt, "1");
		
		this.adapter = new FlatAdapter(getActivity(), items, this.actions.getSelectedCodes(this.config), selectionListener);
		this.recyclerView.setAdapter(this.adapter);
	}

	// Adds or removes the code from the field's selection, then refreshes the row and the banner.
	private final SelectionListener selectionListener = new SelectionListener() {
		@Override
		public void onItemChecked(String code, boolean chk, int position) {
			
			// Adding when chk is false and removing when it is true means chk carries the row's
			// state before the click.
			if (!chk) {
				actions.addSelectedCode(config, code);
			} else {
				actions.removeSelectedCode(config, code);
			}
			
			// The selection is fetched again from the host after the change, and only the clicked
			// position is refreshed.
			adapter.updateSelection(actions.getSelectedCodes(config), position);
			
	    	updateSelectionBanner(actions.getSelectedCount(config), config.getFieldMin(), config.getFieldMax());
		}
	};
	
	/**
	 * Callback from the adapter to the fragment when a row is toggled. It passes the row's code,
	 * its checked state before the toggle, and its position.
	 */
	public interface SelectionListener {
		void onItemChecked(String code, boolean chk, int position);
	}
}
