/*
 * Renders a settings list in a RecyclerView from rows held as string-keyed maps, where each row's
 * "type" value picks one of four layouts: header, switch, capacity bar or status text.
 * getItemViewType maps the type to a number, onCreateViewHolder inflates the holder for that
 * number, and onBindViewHolder casts to it, so all three must use the same numbers. Switch toggles
 * go back to the ImageDownloadSettingsListener by matching the switch label against string
 * resources.
 */
package app.imagesettings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Map;

import app.util.CrashReporter;

import uk.co.lantavio.android.snagmasterlite.R;

public class ImageDownloadSettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used as the event tag for the CrashReporter logging in CapacityViewHolder.
     */
    private static final String TAG = "b";
    private final ImageDownloadSettingsListener listener;
    private List<Map<String, Object>> items;

    public ImageDownloadSettingsAdapter(List<Map<String, Object>> items, ImageDownloadSettingsListener listener) {
        this.items = items;
        this.listener = listener;
    }

    /**
     * Clears the old list before swapping in the new one, so the list given to the constructor is
     * emptied; callers must not reuse it, unless they pass that same list here, which is kept.
     */
    public void setItems(List<Map<String, Object>> items) {
        if (this.items != items)
            this.items.clear();
        this.items = items;
        // Every row is redrawn, since no per-row difference is computed.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Only the item count guards against a null list; the other methods index items directly.
        return (null == items) ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The base result is discarded; the type comes only from the row's "type" value.
        super.getItemViewType(position);
        // Any other value, including a missing "type" key, falls through to 4, the status row.
        if ("header".equals(items.get(position).get("type")))
            return 1;
        if ("section".equals(items.get(position).get("type")))
            return 2;
        if ("sectionCapacity".equals(items.get(position).get("type")))
            return 3;
        else
            return 4;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Relies on holder.getItemViewType() returning the view type given in getItemViewType, so each cast
        // below matches the holder built in onCreateViewHolder for that type.
        if (holder.getItemViewType() == 1) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            headerViewHolder.bindTitle((String) items.get(position).get("label"));
        } else if (holder.getItemViewType() == 2) {
            SectionViewHolder sectionViewHolder = (SectionViewHolder) holder;
            final Map<String, Object> item = items.get(position);
            // For section rows "sectionType" must be a Boolean. A null value would throw
            // NullPointerException when unboxed into bindSection's boolean parameter.
            sectionViewHolder.bindSection((String) item.get("label"), (Boolean) item.get("sectionType"));
        } else if (holder.getItemViewType() == 3) {
            CapacityViewHolder capacityViewHolder = (CapacityViewHolder) holder;
            final Map<String, Object> item = items.get(position);
            // Capacity rows reuse keys differently: "label" holds the used-capacity text,
            // "sectionType" the image-store text and "value" the free text. "valueAsPercentage"
            // may be null, but "imageStoreValueAsPercentage" is unboxed to int and must be
            // present.
            capacityViewHolder.bindCapacity((Integer) item.get("valueAsPercentage"),
                    (Integer) item.get("imageStoreValueAsPercentage"),
                    (String) item.get("label"),
                    (String) item.get("sectionType"),
                    (String) item.get("value"));
        } else {
            StatusViewHolder statusViewHolder = (StatusViewHolder) holder;
            final Map<String, Object> item = items.get(position);
            // A null label makes the holder show the idle string.
            statusViewHolder.bindStatus((String) item.get("label"));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_header, parent, false);
            return new HeaderViewHolder(view);
        }else if (viewType ==2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_image_download_settings_section, parent, false);
            return new SectionViewHolder(view);
        }else if (viewType ==3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_image_download_settings_capacity, parent, false);
            return new CapacityViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_image_download_settings_status, parent, false);
            return new StatusViewHolder(view);
        }
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;

        private void bindTitle(String title) {
            titleView.setText(title);
        }
        private HeaderViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.list_header_title);
        }
    }

    private static class StatusViewHolder extends RecyclerView.ViewHolder {
        private final TextView statusView;

        private void bindStatus(String status) {
            if (status != null)
                statusView.setText(status);
            else
                statusView.setText(statusView.getContext().getString(R.string.idle));
        }
        private StatusViewHolder(View itemView) {
            super(itemView);
            statusView = itemView.findViewById(R.id.textview_image_download_settings_status);
        }
    }

    private static class CapacityViewHolder extends RecyclerView.ViewHolder {
        private final ProgressBar progressBar;
        private final TextView usedText;
        private final TextView imageStoreText;
        private final TextView freeText;

        private void bindCapacity(Integer usedMemeoryAsPercentage, int imageStoreAsPercentage,
                                  String usedCapacity, String imageStoreCapacity,
                                  String freeCapacity) {
            CrashReporter.logEvent(TAG, "bindInfo: usedMemeoryAsPercentage = " + usedMemeoryAsPercentage);
            CrashReporter.logEvent(TAG, "bindInfo: imageStoreAsPercentage = " + imageStoreAsPercentage);
            // Progress changes only when the used percentage is present; the three texts are set
            // either way. For example, with image store 20 and used 65, the primary bar shows 20
            // and the secondary bar shows 65 behind it.
            if (usedMemeoryAsPercentage!=null) {
                progressBar.setProgress(imageStoreAsPercentage);
                progressBar.setSecondaryProgress(usedMemeoryAsPercentage);
            }
            usedText.setText(usedCapacity);
            imageStoreText.setText(imageStoreCapacity);
            freeText.setText(freeCapacity);
        }

        private CapacityViewHolder(View itemview) {
            super(itemview);
            progressBar = itemview.findViewById(R.id.progressBar_capacity);
            usedText = itemview.findViewById(R.id.textview_used_capacity);
            imageStoreText = itemview.findViewById(R.id.textview_image_store_capacity);
            freeText = itemview.findViewById(R.id.textview_free_capacity);
        }
    }

    /**
     * This holder is non-static so onCheckedChanged can reach the adapter's listener field.
     */
    private class SectionViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {
        private final Switch switchView;

        private void bindSection(String switchLabel, boolean isSwitched) {
            switchView.setText(switchLabel);
            // Detaching the listener before setChecked stops the bind itself from firing a
            // callback. Otherwise, recycling a holder onto a row with a different state would
            // report a toggle the user never made.
            switchView.setOnCheckedChangeListener(null);
            switchView.setChecked(isSwitched);
            switchView.setOnCheckedChangeListener(this);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Dispatch compares the displayed text with each localized string, and a label
            // matching none is ignored. Row labels must therefore equal these resources exactly.
            if (buttonView.getText().equals(switchView.getContext().getResources().getString(R.string.wi_fi_only)))
                listener.onWifiOnlyChanged(isChecked);
            else if (buttonView.getText().equals(switchView.getContext().getResources().getString(R.string.download_checklist_images)))
                listener.onChecklistImagesChanged(isChecked);
            else if (buttonView.getText().equals(switchView.getContext().getResources().getString(R.string.download_form_images)))
                listener.onFormImagesChanged(isChecked);
            else if (buttonView.getText().equals(switchView.getContext().getResources().getString(R.string.download_ncr_images)))
                listener.onNcrImagesChanged(isChecked);
            else if (buttonView.getText().equals(switchView.getContext().getResources().getString(R.string.download_snag_images)))
                listener.onSnagImagesChanged(isChecked);
            else if (buttonView.getText().equals(switchView.getContext().getResources().getString(R.string.my_images_only)))
                listener.onMyImagesOnlyChanged(isChecked);
            else if (buttonView.getText().equals(switchView.getContext().getResources().getString(R.string.open_items_only)))
                    listener.onOpenItemsOnlyChanged(isChecked);
        }

        private SectionViewHolder(View itemView) {
            super(itemView);
            switchView = itemView.findViewById(R.id.switch_image_download_setting);
        }
    }
}
