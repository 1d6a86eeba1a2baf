/*
 * Builds its body mostly from the session: the mobile number LoginActivity stored, the GCM token,
 * the referrer code and the advertiser id, plus the code from the SMS. A successful reply creates
 * the account and then records the referral code. The account returned becomes onResult's value.
 */
package dalmenex.app.api;

import android.content.Context;

import dalmenex.app.app.MyApplication;
import dalmenex.app.util.PreferenceStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the stored mobile number with the SMS verification code; the server answers an auth token
 * for the new account and the user's referral code.
 */
public class RegisterRequest extends ApiRequest {

    private final String verificationCode;

    public RegisterRequest(Context context, String verificationCode) {
        super("register");
        this.verificationCode = verificationCode;
    }

    @Override
    protected JSONObject buildBody() throws JSONException {
        // With org.json, putting a null value removes the key, so a session value that is null,
        // such as an unset referrer code, is left out of the body.
        PreferenceStore session = MyApplication.getInstance().getSession();
        return new JSONObject()
                .put("mobile_number", session.getMobileNumber())
                .put("verification_code", verificationCode)
                .put("gcm_token", session.getGcmToken())
                .put("referrer_code", session.getReferrerCode())
                .put("advertiser_id", session.getAdvertiserId());
    }

    @Override
    protected Object handleReply(JSONObject reply) throws JSONException {
        // getString throws when a field is missing, which ends the call in onError before any
        // account is made.
        String authToken = reply.getString("auth_token");
        String referralCode = reply.getString("referral_code");
        // createAccount logs out first, which clears the session, so the referral code comes after
        Object account = MyApplication.getInstance().getLoginManager().createAccount(authToken);
        MyApplication.getInstance().getSession().setReferralCode(referralCode);
        // LoginActivity ignores this value; it moves on through its account listener instead.
        return account;
    }
}
