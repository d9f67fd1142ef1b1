/*
 * Shows a list of GalleryImage entries as a RecyclerView grid. Each cell loads its image with
 * Picasso as a centre-cropped square and shows a check mark when its entry is selected. Tapping a
 * cell toggles the entry's flag, reports the change through AddGalleryImagesActions and redraws
 * only that cell. The tap is refused while the callbacks report an operation in progress. Entries
 * are held by reference, so a flag set here is seen by anyone else holding the same list.
 */
package app.gallery;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;


import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import app.util.DisplayUtils;

import uk.co.lantavio.android.snagmasterlite.R;
import com.squareup.picasso.Picasso;

public class GalleryImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<GalleryImage> images;
    private AddGalleryImagesActions actions;

    public GalleryImageAdapter(Context context, List<GalleryImage> images, AddGalleryImagesActions actions) {
        this.context = context;
        this.images = images;
        this.actions = actions;
    }

    /**
     * Keeps the passed list itself, not a copy, and redraws every cell.
     */
    public void replaceImages(List<GalleryImage> images) {
        this.images.clear();
        this.images = images;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list shows an empty grid instead of throwing.
        if (images == null) {
            return 0;
        }

        return images.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((GalleryImageViewHolder)holder).bind(images.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is only one view type, so viewType is ignored; attachToRoot is false because the
        // RecyclerView attaches the row itself.
        View v = LayoutInflater.from(context).inflate(R.layout.list_item_add_gallery_image_list, parent, false);
        return new GalleryImageViewHolder(v);
    }

    private class GalleryImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView imageView;
        private ImageView checkedIndicator;

        public GalleryImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_gallery_image);
            checkedIndicator = itemView.findViewById(R.id.iv_gallery_image_checked);
            // The holder is stored as the view's tag so onClick can get back to it from the
            // clicked view.
            itemView.setTag(this);
            itemView.setOnClickListener(this);
        }

        private void bind(GalleryImage galleryImage) {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            InputStream is = null;
            try {
                is = context.getContentResolver().openInputStream(galleryImage.getUri());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            BitmapFactory.decodeStream(is, null, options);
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // The 160dp edge is converted to pixels and used for both sides of a square thumbnail;
            // Picasso needs an explicit resize before centerCrop.
            double desiredDimension = DisplayUtils.dpToPx(160f, context);

            Picasso.with(context)
                    .load(galleryImage.getUri())
                    .resize((int)desiredDimension,(int)desiredDimension)
                    .centerCrop()
                    .error(R.drawable.ic_cell_file)
                    .into(imageView);

            // Set on every bind because a recycled cell may still show a previous entry's check
            // mark.
            checkedIndicator.setVisibility(galleryImage.isSelected() ? View.VISIBLE: View.GONE);

        }

        @Override
        public void onClick(View view) {

            // While an operation is running, the tap only shows a toast; the selection and the
            // callbacks are left untouched.
            if (actions.isOperationInProgress()) {
                Toast.makeText(context, "Can't select gallery images while operation is in progress", Toast.LENGTH_SHORT).show();
            } else {

                RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) view.getTag();
                // The position is read at click time rather than in bind, so it stays correct
                // after inserts or removals; NO_POSITION means the cell is being removed or is not
                // laid out yet, and the tap is dropped.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }

                GalleryImage galleryImage = images.get(position);
                // The flag changes before the callback, so the host sees the new state; for
                // example, tapping an unselected entry sets it true and then calls
                // onImageSelected.
                if (galleryImage.isSelected()) {
                    galleryImage.setSelected(false);
                    actions.onImageDeselected(galleryImage);
                } else {
                    galleryImage.setSelected(true);
                    actions.onImageSelected(galleryImage);
                }
                GalleryImageAdapter.this.notifyItemChanged(position);

            }
        }
    }

}
