/*
 * Base for implementing the bitmap descriptor factory over Binder, with asInterface to get a
 * usable delegate from any IBinder.
 */
package mapdelegate;

import android.os.IBinder;
import android.os.IInterface;

public abstract class BitmapDescriptorFactoryStub extends RemoteStub implements BitmapDescriptorFactoryDelegate {

    /**
     * Null gives null. A same-process binder registered under this descriptor is returned directly
     * without parceling. Any other binder is wrapped in a proxy.
     */
    public static BitmapDescriptorFactoryDelegate asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        final IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
        if (localInterface instanceof BitmapDescriptorFactoryDelegate) {
            return (BitmapDescriptorFactoryDelegate) localInterface;
        }
        return new BitmapDescriptorFactoryProxy(binder);
    }

    /**
     * Passes the interface descriptor to attachInterface, so local lookups by descriptor find
     * this stub.
     */
    protected BitmapDescriptorFactoryStub() {
        super("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
    }

}
