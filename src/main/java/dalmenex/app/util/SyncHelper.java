/*
 * Turns on automatic sync and requests an immediate sync for the account from the login manager,
 * under the authority string resource.
 */
package dalmenex.app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

import dalmenex.app.R;
import dalmenex.app.app.MyApplication;

public class SyncHelper {

    private String TAG = SyncHelper.class.getSimpleName();

    private Context context;

    public SyncHelper(Context context){
        this.context = context;
    }


    public void enableAutoSync() {
        ContentResolver.setSyncAutomatically(MyApplication.getInstance().getLoginManager().getAccount(), context.getString(R.string.authority), true);
    }

    public void requestSync() {
        Bundle bundle = new Bundle();
        // Manual and expedited flags make the sync run even with auto-sync off and put it ahead of
        // queued syncs.
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(MyApplication.getInstance().getLoginManager().getAccount(), MyApplication.getInstance().getResources().getString(R.string.authority), bundle);
    }
}
