/*
 * Declares the Binder interface for a map marker: title, snippet and position get/set, z-index,
 * id, removal and comparison with another marker.
 */
package mapdelegate;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;

public interface MarkerDelegate extends IInterface {

    void setTitle(String title) throws RemoteException;

    void setPosition(LatLng position) throws RemoteException;

    boolean equalsMarker(MarkerDelegate other) throws RemoteException;

    int getZIndex() throws RemoteException;

    String getId() throws RemoteException;

    String getSnippet() throws RemoteException;

    void remove() throws RemoteException;

    void setSnippet(String justification) throws RemoteException;

    LatLng getPosition() throws RemoteException;

    String getTitle() throws RemoteException;

}
