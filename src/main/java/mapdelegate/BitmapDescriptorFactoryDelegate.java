/*
 * Declares a Binder interface with one call that takes a Bitmap and returns an a3.b_2.
 */
package mapdelegate;

import android.graphics.Bitmap;
import android.os.IInterface;
import android.os.RemoteException;

public interface BitmapDescriptorFactoryDelegate extends IInterface {

    a3.b_2 bitmapToDescriptor(Bitmap bitmap) throws RemoteException;

}
