/*
 * Client-side implementation of the bitmap factory interface: it writes the bitmap after the
 * interface token, sends transaction code 6 through RemoteProxy, and builds the result from the
 * strong binder in the reply.
 */
package mapdelegate;

import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class BitmapDescriptorFactoryProxy extends RemoteProxy implements BitmapDescriptorFactoryDelegate {

    /**
     * Package-private; BitmapDescriptorFactoryStub.asInterface creates it.
     */
    BitmapDescriptorFactoryProxy(IBinder binder) {
        super(binder, "com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
    }

    @Override
    public final a3.b_2 bitmapToDescriptor(Bitmap bitmap) throws RemoteException {
        final Parcel data = this.newRequestParcel();
        ParcelUtil.writeParcelable(data, bitmap);
        final Parcel reply = this.transactForReply(6, data);
        final a3.b_2 descriptor = a3.b_2.a_2.E1(reply.readStrongBinder());
        // transactForReply leaves the reply to the caller, so it is recycled here after reading.
        reply.recycle();
        return descriptor;
    }

}
