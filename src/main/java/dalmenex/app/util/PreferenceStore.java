/*
 * Stores app settings and session values in one private SharedPreferences file named "pref". The
 * constructor creates a single editor that all setters share, and each setter commits at once, so
 * the write is done when the call returns. Getters fall back to defaults: "" for most strings,
 * null for referral code, mobile number and SafetyNet token, 0 for numbers and false for device
 * integrity. clearSession wipes the file but writes back the mobile number, referrer code and GCM
 * token.
 */
package dalmenex.app.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

public class PreferenceStore {

    private String TAG = PreferenceStore.class.getSimpleName();

    Context context;

    SharedPreferences prefs;
    /**
     * One editor serves all setters, so changes put through it but not yet committed go out with
     * the next commit of any setter.
     */
    SharedPreferences.Editor editor;
    private SharedPreferences.OnSharedPreferenceChangeListener changeListener;

    final String PREF_NAME = "pref";
    final int mode = Context.MODE_PRIVATE;

    public PreferenceStore(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(PREF_NAME, mode);
        editor = prefs.edit();
    }

    public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener changeListener) {
        // SharedPreferences holds listeners weakly, so the field keeps this one alive as long as
        // this store lives; a new call replaces the field but leaves the old listener registered.
        this.changeListener = changeListener;
        prefs.registerOnSharedPreferenceChangeListener(changeListener);
    }

    public void clearSession() {
        // These three are read before clear() and written back afterwards; a null mobile number is
        // written back as a removal, so a missing value stays missing.
        String mobileNumber = getMobileNumber();
        String referrerCode = getReferrerCode();
        String gcmToken = getGcmToken();
        editor.clear();
        editor.commit();
        setMobileNumber(mobileNumber);
        setReferrerCode(referrerCode);
        setGcmToken(gcmToken);
    }

    public String getGcmToken() {
        return prefs.getString("gcm_token", "");
    }

    public void setGcmToken(String token) {
        editor.putString("gcm_token", token);
        editor.commit();
    }

    public String getReferrerCode() {
        return prefs.getString("referrer_code", "");
    }

    public void setReferrerCode(String token) {
        editor.putString("referrer_code", token);
        editor.commit();
    }

    /**
     * Defaults to null, unlike the referrer code, so callers must test for null.
     */
    public String getReferralCode() {
        return prefs.getString("referral_code", null);
    }

    public void setReferralCode(String token) {
        editor.putString("referral_code", token);
        editor.commit();
    }

    public String getReferralMessage() {
        return prefs.getString("referral_message", "Earn ₹5 when your friend completes his first task.");
    }

    public void setReferralMessage(String message) {
        editor.putString("referral_message", message);
        editor.commit();
    }

    public float getWalletAmount() {
        // The wallet amount lives under the key "waller_amount"; setWalletAmount writes the same
        // key.
        return prefs.getFloat("waller_amount", 0);
    }

    public void setWalletAmount(float amount) {
        editor.putFloat("waller_amount", amount);
        editor.commit();
    }

    public void addReward(float amount) {
        // Reads, adds and writes back: a wallet of 10.5 plus a reward of 2 stores 12.5.
        setWalletAmount(getWalletAmount() + amount);
    }

    public String getMobileNumber() {
        return prefs.getString("mobile_number", null);
    }

    public void setMobileNumber(String token) {
        editor.putString("mobile_number", token);
        editor.commit();
    }

    public String getAdvertiserId() {
        return prefs.getString("google_advertiser_id", "");
    }

    public void setAdvertiserId(String id) {
        editor.putString("google_advertiser_id", id);
        editor.commit();
    }

    public void setSafetyNetToken(String token) {
        editor.putString("safetynettoken", token);
        editor.commit();
    }
    public String getSafetyNetToken() {
        return prefs.getString("safetynettoken", null);
    }

    public boolean isDeviceIntegrity() {
        return prefs.getBoolean("deviceintegrity", false);
    }

    public void setDeviceIntegrity(boolean isDeviceIntegrity) {
        editor.putBoolean("deviceintegrity", isDeviceIntegrity);
        editor.commit();
    }

    public void saveOfferFetchTime() {
        // Stores the current time in epoch milliseconds; getOfferFetchTime returns 0 if it was
        // never saved.
        editor.putLong("autoOfferFetchTimestamp", new Date().getTime());
        editor.commit();
    }

    public long getOfferFetchTime() {
        return prefs.getLong("autoOfferFetchTimestamp", 0);
    }
}
