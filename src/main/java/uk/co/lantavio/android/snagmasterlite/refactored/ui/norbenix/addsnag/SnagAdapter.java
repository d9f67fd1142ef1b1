/*
 * Renders the rows of one section in the add or edit snag list. Each adapter holds the values for
 * one ItemType, and getView turns each value into a text row, plus a switch for the contra charge
 * row. A null item, or an empty description, shows a grey bold placeholder prompt, and a set value
 * shows in black normal type. The category rows look up the project in the database on every bind
 * to decide whether the item is a record object or a plain string, so they must agree with how the
 * list fragment filled the array. The contra charge row passes switch changes to the listener
 * given at construction.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.norbenix.addsnag;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import model2.CategoryRecord;
import model2.CostCode;
import model2.Project;
import model2.ProjectSchedule;
import model2.SnagCategory;
import model2.Signee;

import app.database.RegistryDatabase;
import app.listeners.ToggleListener;
import app.prefs.SessionPreferences;

import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.norbenix.addsnag.SnagListFragment.ItemType;

/** Custom Adapter for displaying list items. */
public class SnagAdapter extends ArrayAdapter<Object> {
	private final Context context;
	/**
	 * Values shown by this adapter; buildItems in the list fragment passes a one-element array for
	 * every section, and isEnabled reads only index 0.
	 */
	private final Object[] items;
	private final ItemType itemType;
	/**
	 * Read only for isTablet, which together with the project's picklist flag decides how category
	 * items are cast.
	 */
	private final SessionPreferences settings;
	/**
	 * Used only by the CATEGORY and CATEGORY_2 branches, which look up the project on each getView
	 * call.
	 */
	private final RegistryDatabase database;
	/**
	 * Receives contra charge switch changes; the fragment passes null for every other row type,
	 * where it is never called.
	 */
	private final ToggleListener bravoTecListener;
	/**
	 * Holds the selected project id and serves as the key for project lookups, not as a category
	 * value.
	 */
	private final String categoryCode;
	/**
	 * Affects only LOCATION rows: it shows the chevron for a set location and, in isEnabled, keeps
	 * a set location clickable.
	 */
	private final boolean editable;

	/** View holder object for performance. */
	private static class ViewHolder {
		private TextView primaryText;
		private TextView secondaryText;
		private TextView tertiaryText;
		private ImageView chevron;
		private Switch bravoTecSwitch;
	}

	/**
	 * Item type, project id and editable flag are fixed for the adapter's life; the preferences
	 * and database helpers are created here from the same context.
	 */
	public SnagAdapter(final Context context, final Object[] items,
					   final ItemType itemType, final String categoryCode,
					   final boolean editable, final ToggleListener bravoTecListener) {

		super(context, R.layout.list_item_add_snag, items);
		this.context = context;
		this.items = items;
		this.itemType = itemType;

		this.settings = new SessionPreferences(context);
		this.database = new RegistryDatabase(context);
		this.categoryCode = categoryCode;
		this.editable = editable;
		this.bravoTecListener = bravoTecListener;
	}

	/** Build and return the view for the current ListView item position. */
	@Override
	public View getView(final int position, View convertView,
						final ViewGroup parent) {

		View rowView = convertView;
		// Reuse views where possible.
		if (rowView == null) {
			// The context must be an Activity, because the inflater is taken from it here.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			rowView = inflater.inflate(R.layout.list_item_add_snag, null);
			// Create new ViewHolder object and store references for images and text fields.
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.primaryText = rowView.findViewById(R.id.list_item_add_snag_text1);
			viewHolder.secondaryText = rowView.findViewById(R.id.list_item_add_snag_text2);
			viewHolder.tertiaryText = rowView.findViewById(R.id.list_item_add_snag_text3);
			viewHolder.bravoTecSwitch = rowView.findViewById(R.id.contra_charge_switch);
			viewHolder.chevron = rowView.findViewById(R.id.list_item_add_snag_chevron);
			// Cache the item view as a list item layout of type snag.
			rowView.setTag(viewHolder);
		}
		// Get the ViewHolder object from the saved list view item layout.
		ViewHolder holder = (ViewHolder) rowView.getTag();
		// Get the object for the current position.
		final Object currentItem = items[position];
		// Swap item visibility to default as list items are reused and we cannot guarantee
		// just what they were used for when we arrived at this position.
		holder.primaryText.setVisibility(View.GONE);
		holder.secondaryText.setVisibility(View.GONE);
		holder.tertiaryText.setVisibility(View.GONE);
		holder.bravoTecSwitch.setVisibility(View.GONE);
		holder.chevron.setVisibility(View.GONE);

		// Which item are we on?
		if (itemType == ItemType.LOCATION) {
			// With no location chosen, the row is a grey bold prompt with a chevron, and isEnabled
			// keeps it clickable.
			if (currentItem == null) {
				holder.primaryText.setVisibility(View.VISIBLE);
				holder.primaryText.setText("Location...");
				holder.primaryText.setTextColor(context.getResources().getColor(R.color.grey));
				holder.primaryText.setTypeface(null, Typeface.BOLD);
				holder.chevron.setVisibility(View.VISIBLE);
			} else {
				// A chosen location shows a chevron only while editable; isEnabled disables the
				// same row when editing is off.
				if(editable) {
					holder.chevron.setVisibility(View.VISIBLE);
				}
				holder.primaryText.setVisibility(View.VISIBLE);
				holder.primaryText.setTextColor(context.getResources().getColor(R.color.black));
				holder.primaryText.setTypeface(null, Typeface.NORMAL);
				String myItem = (String) currentItem;
				holder.primaryText.setText(myItem);
			}
		} else if (itemType == ItemType.SNAGGED_BY) {
			// Some users will not want to choose a signee....
			// So Item could be null.
			holder.primaryText.setVisibility(View.VISIBLE);
			holder.chevron.setVisibility(View.VISIBLE);
			if (currentItem == null) {
				holder.primaryText.setText("Managed By...");
				holder.primaryText.setTextColor(context.getResources().getColor(R.color.grey));
				holder.primaryText.setTypeface(null, Typeface.BOLD);
			} else {
				Signee mySigned = (Signee) currentItem;
				holder.primaryText.setText(mySigned.getSigneeName());
				holder.primaryText.setTextColor(context.getResources().getColor(R.color.black));
				holder.primaryText.setTypeface(null, Typeface.NORMAL);
			}
		} else if (itemType == ItemType.CATEGORY) {
			holder.primaryText.setVisibility(View.VISIBLE);
			holder.chevron.setVisibility(View.VISIBLE);

			if (currentItem == null) {
				// The placeholder uses the project's own name for category 1; for example, a name
				// of Trade gives the prompt Trade...
				Project myProject = database.getProjectByProjectId(categoryCode);
				holder.primaryText.setText(myProject.getNorbenixCategory1Name() + "...");
				holder.primaryText.setTextColor(context.getResources().getColor(R.color.grey));
				holder.primaryText.setTypeface(null, Typeface.BOLD);
			} else {
				Project myProject = database.getProjectByProjectId(categoryCode);
				if(myProject.getNorbenixCategory1Picklist() != null) {
					// The cast follows the fragment's choice of value: picklist "1", or a phone,
					// means a CategoryRecord, and a tablet with any other picklist value means a
					// String selection; for example, picklist "0" on a tablet takes the String
					// branch. A null picklist means a CategoryRecord.
					if (myProject.getNorbenixCategory1Picklist().equals("1") || !settings.isTablet()) {
						CategoryRecord category = (CategoryRecord) currentItem;
						holder.primaryText.setText(category.getCategoryName());
						holder.primaryText.setTextColor(context.getResources().getColor(R.color.black));
						holder.primaryText.setTypeface(null, Typeface.NORMAL);
					} else {
						String language = (String) currentItem;
						holder.primaryText.setText(language);
						holder.primaryText.setTextColor(context.getResources().getColor(R.color.black));
						holder.primaryText.setTypeface(null, Typeface.NORMAL);
					}
				} else {
					CategoryRecord category = (CategoryRecord) currentItem;
					holder.primaryText.setText(category.getCategoryName());
					holder.primaryText.setTextColor(context.getResources().getColor(R.color.black));
					holder.primaryText.setTypeface(null, Typeface.NORMAL);
				}
			}
		} else if (itemType == ItemType.CATEGORY_2) {
			holder.primaryText.setVisibility(View.VISIBLE);
			holder.chevron.setVisibility(View.VISIBLE);

			if (currentItem == null) {
				Project myProject = database.getProjectByProjectId(categoryCode);
				holder.primaryText.setText(myProject.getNorbenixCategory2Name() + "...");
				holder.primaryText.setTextColor(context.getResources().getColor(R.color.grey));
				holder.primaryText.setTypeface(null, Typeface.BOLD);
			}else {
				Project myProject = database.getProjectByProjectId(categoryCode);
				if(myProject.getNorbenixCategory2Picklist() != null) {
					// Same rule as category 1, using category 2's picklist flag and a SnagCategory
					// record.
					if (myProject.getNorbenixCategory2Picklist().equals("1") || !settings.isTablet()) {
						SnagCategory snagCategory = (SnagCategory) currentItem;
						holder.primaryText.setText(snagCategory.getCategoryName());
						holder.primaryText.setTextColor(context.getResources().getColor(R.color.black));
						holder.primaryText.setTypeface(null, Typeface.NORMAL);
					} else {
						String language = (String) currentItem;
						holder.primaryText.setText(language);
						holder.primaryText.setTextColor(context.getResources().getColor(R.color.black));
						holder.primaryText.setTypeface(null, Typeface.NORMAL);
					}
				} else {
					SnagCategory snagCategory = (SnagCategory) currentItem;
					holder.primaryText.setText(snagCategory.getCategoryName());
					holder.primaryText.setTextColor(context.getResources().getColor(R.color.black));
					holder.primaryText.setTypeface(null, Typeface.NORMAL);
				}
			}
		} else if (itemType == ItemType.FIX_PERIOD) {
			holder.primaryText.setVisibility(View.VISIBLE);
			holder.chevron.setVisibility(View.VISIBLE);

			if (currentItem == null) {
				holder.primaryText.setText("Fix period...");
				holder.primaryText.setTextColor(context.getResources().getColor(R.color.grey));
				holder.primaryText.setTypeface(null, Typeface.BOLD);
			} else {
				ProjectSchedule schedule = (ProjectSchedule) currentItem;
				// Day 0 is instant.
				// Day 1 is 1 Day.
				// Day 24 is 24 Days.
				// Month 1 is 1 Month.
				// Month 3 is 3 Months.
				if(schedule.getUnit() == 0) {
					holder.primaryText.setText("Immediate");
				} else {
					if(schedule.getPeriod().equals("D")) {
						if(schedule.getUnit() == 1) {
							holder.primaryText.setText(schedule.getUnit() + " Day");
						} else {
							holder.primaryText.setText(schedule.getUnit() + " Days");
						}
					} else if(schedule.getPeriod().equals("M")) {
						if(schedule.getUnit() == 1) {
							holder.primaryText.setText(schedule.getUnit() + " Month");
						} else {
							holder.primaryText.setText(schedule.getUnit() + " Months");
						}
					}
				}
				holder.primaryText.setTextColor(context.getResources().getColor(R.color.black));
				holder.primaryText.setTypeface(null, Typeface.NORMAL);
			}
		} else if (itemType == ItemType.TRADE_PACKAGE) {
			holder.primaryText.setVisibility(View.VISIBLE);
			holder.chevron.setVisibility(View.VISIBLE);

			if (currentItem == null) {
				holder.primaryText.setText("Subcontractor / Trade package...");
				holder.primaryText.setTextColor(context.getResources().getColor(R.color.grey));
				holder.primaryText.setTypeface(null, Typeface.BOLD);
			} else {
				CostCode code = (CostCode) currentItem;
				String parentDescription = code.getOfficialDescription();
				String parentCode = code.getOfficialCode();
				String subCode = code.getSubcontractorCode();
				String subCodeDescParts = code.getSubcontractorDesc();
				// Joins parent and subcontractor parts; for example, Roofing, R01, S2 and Tiles
				// give Roofing (R01) / S2 - Tiles.
				holder.primaryText.setText(parentDescription + " (" + parentCode + ") / " + subCode + " - " + subCodeDescParts);
				holder.primaryText.setTextColor(context.getResources().getColor(R.color.black));
				holder.primaryText.setTypeface(null, Typeface.NORMAL);
			}
		} else if (itemType == ItemType.DESCRIPTION) {
			holder.primaryText.setVisibility(View.VISIBLE);
			holder.chevron.setVisibility(View.VISIBLE);

			// An empty description counts as unset; equals compares the item with the empty
			// String, which only a String can match.
			if (currentItem == null || currentItem.equals("")) {
				holder.primaryText.setText("Description...");
				holder.primaryText.setTextColor(context.getResources().getColor(R.color.grey));
				holder.primaryText.setTypeface(null, Typeface.BOLD);
			} else {
				String description = (String) currentItem;
				holder.primaryText.setText(description);
				holder.primaryText.setTextColor(context.getResources().getColor(R.color.black));
				holder.primaryText.setTypeface(null, Typeface.NORMAL);
			}
		} else if (itemType == ItemType.CONTRA_CHARGE) {
			holder.primaryText.setVisibility(View.VISIBLE);
			holder.bravoTecSwitch.setVisibility(View.VISIBLE);
			holder.chevron.setVisibility(View.VISIBLE);

			// The item must be a non-null Boolean because it is unboxed here; this row has no
			// placeholder.
			boolean isChecked = (Boolean) currentItem;

			holder.primaryText.setText("Contra Charge this item?");
			holder.primaryText.setTextColor(context.getResources().getColor(R.color.black));
			holder.primaryText.setTypeface(null, Typeface.NORMAL);
			holder.bravoTecSwitch.setChecked(isChecked);

			// A fresh listener is set on each bind, replacing whatever the reused switch carried.
			// It only forwards the new state to bravoTecListener, which the fragment sets to
			// itself for this row.
			holder.bravoTecSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {

					bravoTecListener.onToggle(isChecked);
				}
			});

		} else if (itemType == ItemType.CONTRA_CHARGE_SUB_CODE) {
			holder.primaryText.setVisibility(View.VISIBLE);
			holder.chevron.setVisibility(View.VISIBLE);

			if (currentItem == null) {
				holder.primaryText.setText("Charge to (if known)");
				holder.primaryText.setTextColor(context.getResources().getColor(R.color.grey));
				holder.primaryText.setTypeface(null, Typeface.BOLD);
			} else {
				CostCode code = (CostCode) currentItem;
				// Uses the official code and description, shown as code then description in
				// brackets; for example, C12 and Groundworks give C12 (Groundworks).
				String subCode = code.getOfficialCode();
				String subCodeDesc = code.getOfficialDescription();
				holder.primaryText.setText(subCode + " (" + subCodeDesc + ")");
				holder.primaryText.setTextColor(context.getResources().getColor(R.color.black));
				holder.primaryText.setTypeface(null, Typeface.NORMAL);
			}
		}

		return rowView;
	}

	/**
	 * Disables only a LOCATION row that already holds a location while editing is off; every other
	 * row stays enabled. It checks items[0] whatever the position, which fits the one-element
	 * arrays the fragment supplies.
	 */
	@Override
	public boolean isEnabled(final int position) {

		return !(itemType == ItemType.LOCATION && items[0] != null && !editable);
	}
}
