/*
 * Client-side MarkerDelegate that sends each call as a Binder transaction through RemoteProxy.
 * Setters and remove write their arguments after the interface token and use transactOneWay, which
 * waits, checks for a remote exception and drops the reply. Getters use transactForReply, read one
 * value and recycle the reply. The codes (remove 1, getId 2, setPosition 3, getPosition 4,
 * setTitle 5, getTitle 6, setSnippet 7, getSnippet 8, equalsMarker 16, getZIndex 17) must match
 * the remote side's numbering.
 */
package mapdelegate;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;

public final class MarkerDelegateProxy extends RemoteProxy implements MarkerDelegate {

    MarkerDelegateProxy(IBinder binder) {
        super(binder, "com.google.android.gms.maps.model.internal.IMarkerDelegate");
    }

    @Override
    public final void setTitle(String title) throws RemoteException {
        final Parcel data = this.newRequestParcel();
        data.writeString(title);
        this.transactOneWay(5, data);
    }

    @Override
    public final void setPosition(LatLng position) throws RemoteException {
        final Parcel data = this.newRequestParcel();
        ParcelUtil.writeParcelable(data, position);
        this.transactOneWay(3, data);
    }

    @Override
    public final String getId() throws RemoteException {
        // The request parcel holds only the interface token; transactForReply recycles it.
        final Parcel reply = this.transactForReply(2, this.newRequestParcel());
        final String id = reply.readString();
        reply.recycle();
        return id;
    }

    @Override
    public final String getSnippet() throws RemoteException {
        final Parcel reply = this.transactForReply(8, this.newRequestParcel());
        final String snippet = reply.readString();
        reply.recycle();
        return snippet;
    }

    @Override
    public final String getTitle() throws RemoteException {
        final Parcel reply = this.transactForReply(6, this.newRequestParcel());
        final String title = reply.readString();
        reply.recycle();
        return title;
    }

    @Override
    public final int getZIndex() throws RemoteException {
        final Parcel reply = this.transactForReply(17, this.newRequestParcel());
        final int zIndex = reply.readInt();
        reply.recycle();
        return zIndex;
    }

    @Override
    public final void setSnippet(String snippet) throws RemoteException {
        final Parcel data = this.newRequestParcel();
        data.writeString(snippet);
        this.transactOneWay(7, data);
    }

    @Override
    public final LatLng getPosition() throws RemoteException {
        final Parcel reply = this.transactForReply(4, this.newRequestParcel());
        // The position is read back through LatLng.CREATOR.
        final LatLng latlng = ParcelUtil.readParcelable(reply, LatLng.CREATOR);
        reply.recycle();
        return latlng;
    }

    @Override
    public final void remove() throws RemoteException {
        this.transactOneWay(1, this.newRequestParcel());
    }

    @Override
    public final boolean equalsMarker(MarkerDelegate other) throws RemoteException {
        final Parcel data = this.newRequestParcel();
        // Sends the other marker's binder so the remote side can compare it with its own marker.
        ParcelUtil.writeInterface(data, other);
        final Parcel reply = this.transactForReply(16, data);
        final boolean result = ParcelUtil.readBoolean(reply);
        reply.recycle();
        return result;
    }

}
