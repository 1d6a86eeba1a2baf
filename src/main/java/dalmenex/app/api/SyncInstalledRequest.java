/*
 * Reports every installed package name and stores what the server sends back. handleReply parses
 * all offers and tasks before writing anything, so a missing or mistyped field throws
 * JSONException and leaves both tables untouched. Then it saves offers, then tasks, and then
 * updates the session. A field missing from that last part fails after the tables have already
 * changed. The offers list becomes onResult's value.
 */
package dalmenex.app.api;

import android.content.Context;
import android.content.pm.PackageInfo;

import dalmenex.app.app.MyApplication;
import dalmenex.app.data.OfferDao;
import dalmenex.app.data.TaskDao;
import dalmenex.app.data.model.AppInfo;
import dalmenex.app.data.model.OfferTask;
import dalmenex.app.util.PreferenceStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the installed package names; the reply's offers, tasks, wallet and referral details are
 * stored.
 */
public class SyncInstalledRequest extends ApiRequest {

    private final Context context;

    public SyncInstalledRequest(Context context) {
        super("sync");
        this.context = context;
    }

    @Override
    protected JSONObject buildBody() throws JSONException {
        JSONArray packages = new JSONArray();
        // Flags 0 ask for basic package info only, and the list includes system packages.
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            packages.put(info.packageName);
        }
        return new JSONObject().put("packages", packages);
    }

    @Override
    protected Object handleReply(JSONObject reply) throws JSONException {
        List<AppInfo> offers = new ArrayList<>();
        // getJSONArray throws when "offers" is absent, so such a reply ends in onError as a
        // ParseError.
        JSONArray offerArray = reply.getJSONArray("offers");
        for (int i = 0; i < offerArray.length(); i++) {
            JSONObject o = offerArray.getJSONObject(i);
            AppInfo offer = new AppInfo();
            // The server id becomes the row id, which each task's offer_id refers to.
            offer.setRowId(o.getLong("id"));
            offer.setName(o.getString("name"));
            offer.setThumbnail(o.getString("thumbnail"));
            offer.setCover(o.getString("cover"));
            offer.setInstruction(o.getString("instruction"));
            offer.setPackageName(o.getString("package_name"));
            offer.setSortOrder(o.getInt("sort_order"));
            offer.setHot(o.getBoolean("is_hot"));
            offer.setHotText(o.getString("hot_text"));
            offers.add(offer);
        }

        List<OfferTask> tasks = new ArrayList<>();
        JSONArray taskArray = reply.getJSONArray("tasks");
        for (int i = 0; i < taskArray.length(); i++) {
            JSONObject t = taskArray.getJSONObject(i);
            OfferTask task = new OfferTask();
            task.setRowId(t.getLong("id"));
            task.setOfferId(t.getLong("offer_id"));
            task.setName(t.getString("name"));
            task.setType(t.getInt("type"));
            // The double is narrowed to float: 12.5 stays exact, while 0.1 becomes the nearest
            // float.
            task.setAmount((float) t.getDouble("amount"));
            task.setStatus(t.getInt("status"));
            task.setInstruction(t.getString("instruction"));
            task.setUrl(t.getString("url"));
            task.setSessionTimeout(t.getInt("session_timeout"));
            task.setUseTime(t.getInt("use_time"));
            task.setOrder(t.getInt("order"));
            tasks.add(task);
        }

        OfferDao.getInstance(context).saveOffers(offers);
        TaskDao.getInstance(context).saveTasks(tasks);

        PreferenceStore session = MyApplication.getInstance().getSession();
        // Session setters notify preference listeners, which is how MainActivity's wallet text
        // refreshes.
        session.setWalletAmount((float) reply.getDouble("wallet_amount"));
        session.setReferralCode(reply.getString("referral_code"));
        session.setReferralMessage(reply.getString("referral_message"));
        // Records when offers were last fetched; the tests show it reads 0 before any sync.
        session.saveOfferFetchTime();
        return offers;
    }
}
