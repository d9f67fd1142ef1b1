package mapdelegate;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Same lookup pattern as BitmapDescriptorFactoryStub, for the marker interface.
 */
public abstract class MarkerDelegateStub extends RemoteStub implements MarkerDelegate {

    public static MarkerDelegate asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        final IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.IMarkerDelegate");
        if (localInterface instanceof MarkerDelegate) {
            return (MarkerDelegate) localInterface;
        }
        return new MarkerDelegateProxy(binder);
    }

    /**
     * Null descriptor here too, so local lookup by descriptor will not match this stub.
     */
    protected MarkerDelegateStub() {
        super(null);
    }

}
