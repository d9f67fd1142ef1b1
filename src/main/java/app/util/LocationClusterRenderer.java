/*
 * Draws the map markers for MapSnagItem clusters. A group of two or more items gets one marker
 * built from an inflated layout that shows a blue-tinted location icon and the group size. A lone
 * item gets a marker made from the same tinted icon, with the item's title and snippet for its
 * info window. Each generator keeps one content view that is changed in place and then turned into
 * a bitmap by makeIcon, so the view is updated before each makeIcon call.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import uk.co.lantavio.android.snagmasterlite.R;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.google.android.gms.maps.GoogleMap;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.Cluster;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

/**
 * LocationClusterRenderer
 * Responsible for rendering clusters on the map for norbenix which have location data
 */
public class LocationClusterRenderer extends DefaultClusterRenderer<MapSnagItem> {


    private final Context context;
    private final IconGenerator iconGenerator;
    /**
     * Both views live inside the layout the cluster generator renders, so setting them changes the
     * next cluster icon.
     */
    private final ImageView imageView;
    private final TextView countText;

    private final IconGenerator singleIconGenerator;
    /**
     * An empty image view that serves only as the single-item generator's content; the icon itself
     * is set as that generator's background.
     */
    private final ImageView singleImageView;


    public LocationClusterRenderer(Activity activity, GoogleMap map, ClusterManager<MapSnagItem> clusterManager) {
        super(activity, map, clusterManager);
        this.context = activity;

        iconGenerator = new IconGenerator(context);
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View multiProfile = layoutInflater.inflate(R.layout.multi_snag_locations, null);
        iconGenerator.setContentView(multiProfile);
        imageView = multiProfile.findViewById(R.id.image);
        countText = multiProfile.findViewById(R.id.cluster_count_text);

        singleImageView = new ImageView(activity);
        singleIconGenerator = new IconGenerator(activity);
        singleIconGenerator.setContentView(singleImageView);
    }

    @Override
    protected void onBeforeClusterRendered(Cluster<MapSnagItem> cluster, MarkerOptions markerOptions) {

        Drawable drawable = TintedDrawables.tintBlue(context, R.drawable.ic_action_gps_location);

        singleImageView.setVisibility(View.GONE);

        imageView.setImageDrawable(drawable);


        countText.setText(String.valueOf(cluster.getSize()));

        // Clearing the background leaves only the inflated layout in the bitmap, without the
        // generator's default background.
        iconGenerator.setBackground(null);
        Bitmap icon = iconGenerator.makeIcon();
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));


    }

    @Override
    protected boolean shouldRenderAsCluster(Cluster cluster) {

        // A group of one item is drawn as a plain item marker; for example, three nearby items
        // show as one marker labelled 3.
        return cluster.getSize() > 1;
    }

    @Override
    protected void onBeforeClusterItemRendered(MapSnagItem item, MarkerOptions markerOptions) {

        Drawable drawable = TintedDrawables.tintBlue(context, R.drawable.ic_action_gps_location);


        singleIconGenerator.setBackground(drawable);
        Bitmap icon = singleIconGenerator.makeIcon();
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon)).snippet(item.getSnippet()).title(item.getTitle());
    }


}
