/*
 * Watches incoming SMS while no account exists and joins the parts of a message. When every part
 * comes from an expected sender, it takes the last six characters as the verification code and
 * starts APIService's register action with it. Any exception, including a missing pdus array, is
 * passed to reportException.
 */
package dalmenex.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import dalmenex.app.app.AppConfig;
import dalmenex.app.app.MyApplication;
import dalmenex.app.service.APIService;

public class SmsReceiver extends BroadcastReceiver {

    private static final String TAG = SmsReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // do nothing if user is already logged in
        if (MyApplication.getInstance().getLoginManager().hasAccount()) {
            return;
        }
        // get the SMS message passed in
        Bundle bundle = intent.getExtras();

        if (bundle != null) {
            try {
                // retrieve the SMS message received
                Object[] pdus = (Object[]) bundle.get("pdus");
                // Starts empty so the message parts are appended in PDU order.
                String msgBody = "";

                // join the message parts
                for (Object pdu : pdus) {

                    SmsMessage msg = SmsMessage.createFromPdu((byte[]) pdu);
                    String msgAddress = msg.getDisplayOriginatingAddress();
                    msgBody += msg.getDisplayMessageBody();

                    // Check if the msg is from one of our senders
                    if (!(msgAddress.toLowerCase().contains(AppConfig.SMS_SENDER_ID))
                            && !(msgAddress.toLowerCase().contains("freeht"))) {
                        // ignore the rest of this function
                        return;
                    }
                }

                // parse verification code
                String strCode = extractCode(msgBody);

                // register this device
                Intent intentService = new Intent(context, APIService.class);
                intentService.setAction("dalmenex.app.service.action.register");
                intentService.putExtra("dalmenex.app.service.extra.verificationcode", strCode);
                context.startService(intentService);
            } catch (Exception e) {
                MyApplication.getInstance().reportException(e);
            }
        }
    }

    // the verification code is the last 6 characters of the message
    private String extractCode(String msg){
        // For example, "Your code is 482913" gives 482913. A body shorter than six characters
        // throws, and the caller's catch reports it.
        return msg.substring(msg.length() - 6);
    }
}
