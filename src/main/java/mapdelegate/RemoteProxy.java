/*
 * Holds a remote IBinder and its interface descriptor and gives subclasses the steps of one call.
 * newRequestParcel starts a parcel with the interface token, then transactForReply or
 * transactOneWay sends it. Both always recycle the request parcel. transactForReply hands the
 * reply to the caller, who must recycle it, while transactOneWay recycles the reply itself.
 */
package mapdelegate;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Client side of a remote interface call. */
public class RemoteProxy implements IInterface {

    private final IBinder binder;
    private final String descriptor;

    protected RemoteProxy(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    protected final Parcel transactForReply(int code, Parcel data) throws RemoteException {
        final Parcel reply = Parcel.obtain();
        try {
            binder.transact(code, data, reply, 0);
            // Rethrows any exception the remote side wrote into the reply.
            reply.readException();
        } catch (RuntimeException e) {
            // The reply is recycled before rethrowing, since the caller never receives it.
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
        return reply;
    }

    protected final void transactOneWay(int code, Parcel data) throws RemoteException {
        final Parcel reply = Parcel.obtain();
        try {
            binder.transact(code, data, reply, 0);
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    protected final Parcel newRequestParcel() {
        final Parcel result = Parcel.obtain();
        result.writeInterfaceToken(descriptor);
        return result;
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }

}
