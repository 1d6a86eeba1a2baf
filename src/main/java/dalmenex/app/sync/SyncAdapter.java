/*
 * Runs the app's sync by sending a SyncInstalledRequest with this adapter as its callback. The
 * static SyncCallback, when set, is told the sync finished. The adapter's own request callbacks
 * are empty.
 */
package dalmenex.app.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.android.volley.VolleyError;

import dalmenex.app.api.ApiRequest;
import dalmenex.app.api.SyncInstalledRequest;

public class SyncAdapter extends AbstractThreadedSyncAdapter implements ApiRequest.Callback {
    private static final String TAG = SyncAdapter.class.getSimpleName();
    SyncInstalledRequest syncTask;
    Context context;
    /**
     * Static, so one listener is shared by all instances, and setting it replaces the one before.
     */
    public static SyncCallback callback;

    /**
     * Set up the sync adapter
     */
    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        this.context = context;
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        syncTask = new SyncInstalledRequest(getContext());
        syncTask.setCallback(this);
        syncTask.send();

        // onSyncFinished runs as soon as send() returns, without waiting for any of the request's
        // callbacks, which may still arrive later.
        if (callback != null)
            callback.onSyncFinished();
    }


    @Override
    public void onSuccess() {

    }

    @Override
    public void onFailure(String code) {

    }

    @Override
    public void onError(VolleyError error) {

    }

    @Override
    public void onResult(Object result) {

    }

    public interface SyncCallback{
        public void onSyncFinished();
    }
}
