package norbenix;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;

import app.util.MapSnagItem;

/**
 * Info window of the GPS maps: for a marker its title and snippet, for a cluster its item count
 * followed by the given suffix (e.g. "12 checklists").
 */
public class ClusterInfoWindow implements GoogleMap.InfoWindowAdapter {

    private final Activity activity;
    private final Cluster<MapSnagItem> cluster;
    private final String suffix;

    public ClusterInfoWindow(Activity activity) {
        this(activity, null, null);
    }

    public ClusterInfoWindow(Activity activity, Cluster<MapSnagItem> cluster, String suffix) {
        this.activity = activity;
        this.cluster = cluster;
        this.suffix = suffix;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        TextView text = new TextView(activity);
        if (cluster != null) {
            text.setText(cluster.getSize() + suffix);
        } else if (marker.getSnippet() != null) {
            text.setText(marker.getTitle() + "\n" + marker.getSnippet());
        } else {
            text.setText(marker.getTitle());
        }
        return text;
    }
}
