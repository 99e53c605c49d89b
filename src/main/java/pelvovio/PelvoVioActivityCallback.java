package pelvovio;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder interface keyed by the descriptor string below. It declares no methods beyond asBinder.
 */
public interface PelvoVioActivityCallback extends IInterface {
    abstract class Stub extends Binder implements PelvoVioActivityCallback {
        /**
         * Returns null for a null binder. Returns the local object when it already implements this
         * interface; otherwise returns a Proxy around the binder.
         */
        public static PelvoVioActivityCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface queryLocalInterface = binder.queryLocalInterface("android.support.customtabs.trusted.IPelvoVioActivityCallback");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof PelvoVioActivityCallback)) {
                return new Proxy(binder);
            }
            return (PelvoVioActivityCallback) queryLocalInterface;
        }

        /**
         * Only holds the binder and sends no transactions.
         */
        private static class Proxy implements PelvoVioActivityCallback {
            private IBinder binder;

            Proxy(IBinder iBinder) {
                this.binder = iBinder;
            }

            @Override 
            public IBinder asBinder() {
                return this.binder;
            }
        }
    }
}
