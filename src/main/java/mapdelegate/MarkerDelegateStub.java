/*
 * Base for implementing MarkerDelegate over Binder, with asInterface to get a usable delegate from
 * any IBinder.
 */
package mapdelegate;

import android.os.IBinder;
import android.os.IInterface;

public abstract class MarkerDelegateStub extends RemoteStub implements MarkerDelegate {

    /**
     * Null gives null. A same-process marker stub is returned directly. Any other binder is
     * wrapped in MarkerDelegateProxy.
     */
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
     * Registers the marker interface descriptor so local lookup and token checks match this stub.
     */
    protected MarkerDelegateStub() {
        super("com.google.android.gms.maps.model.internal.IMarkerDelegate");
    }

}
