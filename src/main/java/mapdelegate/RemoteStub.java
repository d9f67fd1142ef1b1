/*
 * Base for local Binder objects. The constructor registers the object under its descriptor so
 * queryLocalInterface finds it. onTransact checks the interface token on user codes before passing
 * the call to dispatchTransact.
 */
package mapdelegate;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteStub extends Binder implements IInterface {

    protected RemoteStub(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean handled = false;
        // codes above the last user transaction are handled by the framework
        if (code > 16777215) {
            handled = super.onTransact(code, data, reply, flags);
        } else {
            // Throws if the caller's interface token differs from this object's descriptor.
            data.enforceInterface(getInterfaceDescriptor());
        }
        // Codes the framework did not handle, including unhandled framework codes, go to
        // dispatchTransact.
        return handled ? true : this.dispatchTransact(code, data, reply, flags);
    }

    protected boolean dispatchTransact(int code, Parcel data, Parcel reply, int flags) {
        throw null;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

}
