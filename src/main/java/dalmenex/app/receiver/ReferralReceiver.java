/*
 * Pulls the referrer extra from the install referral broadcast, URL-decodes it and reads its utm
 * parameters. Only when they carry the app's own campaign and source does it save utm_content as
 * the referrer code in the session. Nothing else is stored, and any failure or mismatch ends
 * silently.
 */
package dalmenex.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import dalmenex.app.app.MyApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * This receives the referral details of the install and stores them in the session.
 */
public class ReferralReceiver extends BroadcastReceiver {

    final String tag = ReferralReceiver.class.getSimpleName();

    /**
     * Receives intent with referral details.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null) {
            handleReferrer(referrer, context);
        }
    }

    /**
     * Parse the referrer and store its utm_content in the session
     */
    private void handleReferrer(String referrer, Context context){

        String referrerString, utmCampaign, utmSource, utmContent;

        try {
            // A malformed percent escape makes decode throw IllegalArgumentException, and the
            // referral is then dropped.
            referrerString = URLDecoder.decode(referrer, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return;
        }


        if(!TextUtils.isEmpty(referrerString)){

            // Prefixing ? makes Uri treat the whole string as a query. For example,
            // utm_source=app&utm_campaign=app_referral&utm_content=AB12 yields the code AB12.
            Uri referralUri = Uri.parse("?" + referrerString);
            utmSource = referralUri.getQueryParameter("utm_source");
            utmCampaign = referralUri.getQueryParameter("utm_campaign");
            utmContent = referralUri.getQueryParameter("utm_content");

            if(!TextUtils.isEmpty(utmCampaign) && !TextUtils.isEmpty(utmSource)
                    && !TextUtils.isEmpty(utmContent)){

                // Continue only if campaign and source are the app's own referral values.
                if(utmCampaign.equals("app_referral") && utmSource.equals("app")){

                    MyApplication.getInstance().getSession().setReferrerCode(utmContent);
                }
            }
        }
    }
}
