/*
 * Binder interface for a remote bitmap descriptor factory. asInterface turns an IBinder into an
 * instance: a local implementation when the binder lives in this process, otherwise a Proxy around
 * the remote binder. It declares nothing beyond IInterface's asBinder.
 */
package app.maps.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface BitmapDescriptorFactoryDelegate extends IInterface {
        abstract class BitmapDescriptorFactoryDelegateStub extends Binder implements BitmapDescriptorFactoryDelegate {
                /**
                 * A null binder gives null. If the binder has a local interface for the descriptor
                 * that implements this interface, that object is returned directly. Otherwise the
                 * binder is wrapped in a Proxy.
                 */
                public static BitmapDescriptorFactoryDelegate asInterface(IBinder binder) {
                        if (binder == null) {
                                return null;
                        }

                        IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
                        if ((localInterface != null) && (localInterface instanceof BitmapDescriptorFactoryDelegate)) {
                                return ((BitmapDescriptorFactoryDelegate) localInterface);
                        }
                        return new Proxy(binder);
                }

                /**
                 * The Proxy holds the remote binder and only returns it through asBinder.
                 */
                private static class Proxy implements BitmapDescriptorFactoryDelegate {
                        private IBinder remote;

                        Proxy(IBinder remote) {
                                this.remote = remote;
                        }

                        public IBinder asBinder() {
                                return remote;
                        }
                }
        }
}
