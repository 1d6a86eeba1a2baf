/*
 * Loads an InMobi banner found in a given layout and attaches a listener whose load, display,
 * dismiss and interaction events go to logEvent. Reward and leave-application events are ignored.
 * logEvent has an empty body, so no event has any effect yet.
 */
package dalmenex.app.util;

import android.app.Activity;
import android.view.View;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;

import dalmenex.app.R;

import java.lang.ref.WeakReference;
import java.util.Map;

public class AdBannerHelper {

    static WeakReference<Activity> activity;
    private static WeakReference<InMobiBanner> banner;

    /**
     * The layout must contain an InMobiBanner with id banner. The static fields weakly hold only
     * the latest activity and banner, so each call replaces them and a closed activity is freed.
     */
    public static void loadBanner(Activity activity, View layout) {
        AdBannerHelper.activity = new WeakReference<>(activity);
        InMobiBanner banner = layout.findViewById(R.id.banner);
        AdBannerHelper.banner = new WeakReference<>(banner);
        banner.setListener(new InMobiBanner.BannerAdListener() {
            @Override
            public void onAdLoadSucceeded(InMobiBanner banner) {
                logEvent("LoadSucceeded");
            }

            @Override
            public void onAdRewardActionCompleted(InMobiBanner banner, Map<Object, Object> rewards) {

            }

            @Override
            public void onAdLoadFailed(InMobiBanner banner, InMobiAdRequestStatus status) {
                logEvent("LoadFailed");
            }

            @Override
            public void onAdDisplayed(InMobiBanner banner) {
                logEvent("AdDisplayed");
            }

            @Override
            public void onAdDismissed(InMobiBanner banner) {
                logEvent("AdDismissed");
            }

            @Override
            public void onAdInteraction(InMobiBanner banner, Map<Object, Object> params) {
                logEvent("AdInteraction");
            }

            @Override
            public void onUserLeftApplication(InMobiBanner banner) {

            }
        });
        // load() comes after setListener, so the load result is delivered to the listener above.
        banner.load();
    }

    /**
     * Receives a short event name from the banner listener and does nothing with it.
     */
    public static void logEvent(String event){
    }
}
