/*
 * Builds a referral link by putting the session's referral code into a fixed URL template.
 */
package dalmenex.app.app;

public class ReferralLinks {

	public static String buildReferralLink() {
		String link = "https://app.example/r/__REFERRAL_CODE__";
		return link.replace("__REFERRAL_CODE__", MyApplication.getInstance().getSession().getReferralCode());
	}

}
