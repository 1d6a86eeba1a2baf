/*
 * On each bind it creates a SyncAdapter on the application context and hands its binder to the
 * system sync manager.
 */
package dalmenex.app.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hosts the sync adapter for the system's sync manager.
 */
public class SyncService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return new SyncAdapter(getApplicationContext(), true).getSyncAdapterBinder();
    }
}
