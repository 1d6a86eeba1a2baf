/*
 * Reacts to a package-added broadcast by matching the new package against stored offers through
 * OfferDao. For the first pending install/open task of the matching offer, it shows a toast with
 * the usage time and reward and opens OfferDetailActivity with the offer. Installs not from the
 * Play Store, and packages with no offer, are ignored.
 */
package dalmenex.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.util.List;

import dalmenex.app.activity.OfferDetailActivity;
import dalmenex.app.data.OfferDao;
import dalmenex.app.data.model.AppInfo;
import dalmenex.app.data.model.OfferTask;
import dalmenex.app.util.AppUtils;

/**
 * When new app is installed, check if the app belongs to any offer and if so show the instructions
 * and take user to the offer details screen for further actions.
 */
public class InstallBroadcastReceiver extends BroadcastReceiver {

	private final String tag = InstallBroadcastReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if(action.equals(Intent.ACTION_PACKAGE_ADDED)){
			
			// The data URI has the form package:name, so the scheme-specific part is the bare
			// package name, for example com.example.app.
			String packageName = intent.getData().getSchemeSpecificPart();

			if(AppUtils.isInstalledFromPlayStore(packageName)){

				OfferDao dao = OfferDao.getInstance(context);
				AppInfo offer = dao.getOfferByPackage(packageName);

				if(offer != null){
					// look for a pending task of this offer
					List<OfferTask> tasks = dao.getTasksByOffer(offer);

					for(int i = 0; i< tasks.size(); i++){
						OfferTask task = tasks.get(i);
						// pending (status 0) install or open task (type 1 or 2): respond to the action and
						// stop looking at further tasks.
						if((task.getType() == 1 || task.getType() == 2)
								&& task.getStatus() == 0){
							// Float concatenation prints the amount with a decimal part, so a
							// 30-second task worth 5 reads "for 30 seconds to get" 5.0 credits.
							Toast.makeText(context, "Use " + offer.getName() + " for " + task.getUseTime() + " seconds to get \u20b9" + task.getAmount() + " credits.", Toast.LENGTH_SHORT).show();
							Intent detailIntent = new Intent(context, OfferDetailActivity.class);
							detailIntent.putExtra("offer", offer);
							detailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
									| Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							context.startActivity(detailIntent);

							// show details of only one task at a time
							break;
						}
					}
				}
			}
		}
	}

}
