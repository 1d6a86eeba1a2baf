/*
 * Lists offers and the wallet amount. Offer rows come from an OfferDao loader whose cursor is
 * swapped into a CursorAdapter. Three signals keep the screen current: session preference changes
 * redraw the wallet text, SyncAdapter's static callback restarts the loader after a sync while
 * this activity is resumed, and the loader callbacks hand the adapter each new cursor. A tap turns
 * the tapped row into an AppInfo and passes it to OfferDetailActivity under "offer".
 */
package dalmenex.app.activity;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import dalmenex.app.R;
import dalmenex.app.app.MyApplication;
import dalmenex.app.data.OfferDao;
import dalmenex.app.data.model.AppInfo;
import dalmenex.app.sync.SyncAdapter;
import dalmenex.app.util.AdBannerHelper;
import dalmenex.app.util.RecyclerItemClickListener;

/**
 * The offer list with the wallet amount and a banner; a tap opens the offer's details.
 */
public class MainActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>,
		SyncAdapter.SyncCallback, SharedPreferences.OnSharedPreferenceChangeListener {

	private CursorAdapter adapter;
	private TextView walletView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		walletView = findViewById(R.id.wallet_amount);

		// The adapter starts with no cursor; onLoadFinished supplies one.
		adapter = new CursorAdapter(this, null, 0) {
			@Override
			public View newView(Context context, Cursor cursor, ViewGroup parent) {
				return LayoutInflater.from(context).inflate(R.layout.item_offer, parent, false);
			}

			@Override
			public void bindView(View view, Context context, Cursor cursor) {
				// The cursor arrives already positioned on the row being bound, so AppInfo reads
				// that row only.
				AppInfo offer = new AppInfo(cursor);
				((NetworkImageView) view.findViewById(R.id.thumbnail)).setImageUrl(offer.getThumbnail(), MyApplication.getInstance().getImageLoader());
				((TextView) view.findViewById(R.id.name)).setText(offer.getName());
				((TextView) view.findViewById(R.id.hot_text)).setText(offer.getHotText());
			}
		};
		RecyclerView list = findViewById(R.id.offer_list);
		list.setAdapter(adapter);
		list.addOnItemTouchListener(new RecyclerItemClickListener(this, list, new RecyclerItemClickListener.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				Intent intent = new Intent(MainActivity.this, OfferDetailActivity.class);
				// getItem moves the shared cursor to the position. The key "offer" must match what
				// OfferDetailActivity reads with getSerializableExtra.
				intent.putExtra("offer", new AppInfo((Cursor) adapter.getItem(position)));
				startActivity(intent);
			}

			@Override
			public void onItemLongClick(View view, int position) {
			}
		}));

		AdBannerHelper.loadBanner(this, findViewById(android.R.id.content));
		// Every session preference change calls onSharedPreferenceChanged, which redraws the
		// wallet whatever key changed.
		MyApplication.getInstance().getSession().registerListener(this);
		// Drawn once here because the listener fires only on later changes.
		showWalletAmount();
		// Loader id 0 is reused by restartLoader in onSyncFinished.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The callback is static and set only between onResume and onPause, so a sync that ends
		// while this screen is hidden does not restart its loader.
		SyncAdapter.callback = this;
	}

	@Override
	protected void onPause() {
		super.onPause();
		SyncAdapter.callback = null;
	}

	private void showWalletAmount() {
		// The wallet float is concatenated after the rupee sign, e.g. 6.5 shows as "Wallet: ₹6.5".
		walletView.setText("Wallet: \u20b9" + MyApplication.getInstance().getSession().getWalletAmount());
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		showWalletAmount();
	}

	@Override
	public void onSyncFinished() {
		// runOnUiThread makes the restart run on the main thread whichever thread the sync reports
		// from.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Restarting drops the old query and runs a new one, so rows saved by the sync
				// appear.
				getLoaderManager().restartLoader(0, null, MainActivity.this);
			}
		});
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return OfferDao.getInstance(this).createLoader();
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// swapCursor does not close the previous cursor; the loader owns and closes its cursors.
		adapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Releases the adapter's reference before the loader closes the cursor.
		adapter.swapCursor(null);
	}
}
