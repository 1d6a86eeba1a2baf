package standin;

import android.content.Intent;
import android.provider.Telephony;

import com.android.internal.telephony.EncodeException;
import com.android.internal.telephony.GsmAlphabet;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the phone network: turns a text from a sender into the SMS_RECEIVED broadcast that
 * a device delivers, its message as one GSM SMS-DELIVER PDU in the 7-bit alphabet.
 */
public class SmsNetwork {

    public static Intent smsReceived(String sender, String text) throws EncodeException {
        byte[] address = GsmAlphabet.stringToGsm7BitPacked(sender);
        byte[] body = GsmAlphabet.stringToGsm7BitPacked(text);
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no service centre address
        pdu.write(0x04); // SMS-DELIVER, no more messages
        pdu.write((address[0] * 7 + 3) / 4); // address length in semi-octets
        pdu.write(0xD0); // alphanumeric address
        pdu.write(address, 1, address.length - 1);
        pdu.write(0x00); // protocol identifier
        pdu.write(0x00); // 7-bit default alphabet
        // The service centre time stamp is the same fixed bytes for every message, whereas a real
        // network stamps each SMS with its time of arrival.
        pdu.write(new byte[] {0x62, 0x21, 0x61, 0x00, 0x00, 0x00, 0x00}, 0, 7); // time stamp
        pdu.write(body, 0, body.length);

        Intent intent = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        intent.putExtra("pdus", new Object[] {pdu.toByteArray()});
        intent.putExtra("format", "3gpp");
        return intent;
    }
}
