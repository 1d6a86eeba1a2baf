/*
 * Holds the SMS sender id and the API base address. ApiRequest appends endpoint names directly to
 * SERVER_URL, so the address has to end with a slash.
 */
package dalmenex.app.app;

public class AppConfig {

	/**
	 * Sender id of the verification SMS, in lower case as SmsReceiver compares it.
	 */
	public static final String SMS_SENDER_ID = "dlmnex";

	/**
	 * Base address of the server's API; a run against another server points it there.
	 */
	public static String SERVER_URL = "https://app.example/api/";
}
