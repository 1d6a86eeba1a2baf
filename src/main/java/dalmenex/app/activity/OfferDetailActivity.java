/*
 * Shows one offer and its tasks. The offer arrives as a serialized AppInfo under "offer" and must
 * be set before initLoader, because onCreateLoader filters TaskDao by it. A tap rebuilds the task
 * from its cursor row, and startTask picks an action by type: types 1 and 2 open the URL and start
 * app-state tracking, type 4 shares the referral message and link, and every other type opens the
 * URL and starts FloatingViewService with the task's instruction.
 */
package dalmenex.app.activity;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import dalmenex.app.R;
import dalmenex.app.app.MyApplication;
import dalmenex.app.app.ReferralLinks;
import dalmenex.app.data.TaskDao;
import dalmenex.app.data.model.AppInfo;
import dalmenex.app.data.model.OfferTask;
import dalmenex.app.service.FloatingViewService;
import dalmenex.app.util.RecyclerItemClickListener;

/**
 * An offer with its tasks; a tap on a task does what its type asks.
 */
public class OfferDetailActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Indexed directly by the task status, so the status values are 0 Pending, 1 In progress and 2
	 * Done.
	 */
	private static final String[] STATUS_TEXT = {"Pending", "In progress", "Done"};

	private AppInfo offer;
	private CursorAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offer_detail);
		// The extra is written by MainActivity's item click.
		offer = (AppInfo) getIntent().getSerializableExtra("offer");

		((TextView) findViewById(R.id.name)).setText(offer.getName());
		((TextView) findViewById(R.id.instruction)).setText(offer.getInstruction());
		((NetworkImageView) findViewById(R.id.cover)).setImageUrl(offer.getCover(), MyApplication.getInstance().getImageLoader());

		adapter = new CursorAdapter(this, null, 0) {
			@Override
			public View newView(Context context, Cursor cursor, ViewGroup parent) {
				return LayoutInflater.from(context).inflate(R.layout.item_task, parent, false);
			}

			@Override
			public void bindView(View view, Context context, Cursor cursor) {
				OfferTask task = new OfferTask(cursor);
				((ImageView) view.findViewById(R.id.icon)).setImageResource(task.getIconRes());
				((TextView) view.findViewById(R.id.name)).setText(task.getName());
				((TextView) view.findViewById(R.id.amount)).setText("\u20b9" + task.getAmount());
				((TextView) view.findViewById(R.id.status)).setText(STATUS_TEXT[task.getStatus()]);
			}
		};
		RecyclerView list = findViewById(R.id.task_list);
		list.setAdapter(adapter);
		list.addOnItemTouchListener(new RecyclerItemClickListener(this, list, new RecyclerItemClickListener.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// getItem moves the cursor to the tapped row before OfferTask reads it.
				startTask(new OfferTask((Cursor) adapter.getItem(position)));
			}

			@Override
			public void onItemLongClick(View view, int position) {
			}
		}));

		getLoaderManager().initLoader(0, null, this);
	}

	private void startTask(OfferTask task) {
		switch (task.getType()) {
			case 1:
			case 2:
				openUrl(task.getUrl());
				// Tracking starts right after the browser or store intent is sent, for both types.
				MyApplication.getInstance().getAppStateManager().startTracking();
				break;
			case 4:
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				// The session's referral message and the built link are joined by one space.
				share.putExtra(Intent.EXTRA_TEXT, MyApplication.getInstance().getSession().getReferralMessage() + " " + ReferralLinks.buildReferralLink());
				// The chooser is titled with the task's name.
				startActivity(Intent.createChooser(share, task.getName()));
				break;
			default:
				// Reached for type 3 and for any type not listed, including unknown values from
				// the server.
				openUrl(task.getUrl());
				Intent overlay = new Intent(this, FloatingViewService.class);
				// The task instruction reaches the overlay service under "reviewSuggestion".
				overlay.putExtra("reviewSuggestion", task.getInstruction());
				startService(overlay);
				break;
		}
	}

	private void openUrl(String url) {
		// The parsed URL goes to whichever installed app handles ACTION_VIEW for it.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Only this offer's tasks are queried, so offer has to be set before this runs.
		return TaskDao.getInstance(this).createLoader(offer);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		adapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		adapter.swapCursor(null);
	}
}
