/*
 * Posts the number under "mobile_number" to "login"; the default reply handling passes the whole
 * reply to onResult.
 */
package dalmenex.app.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server to text a verification code to the mobile number.
 */
public class LoginRequest extends ApiRequest {

    private final String mobileNumber;

    public LoginRequest(String mobileNumber) {
        super("login");
        this.mobileNumber = mobileNumber;
    }

    @Override
    protected JSONObject buildBody() throws JSONException {
        return new JSONObject().put("mobile_number", mobileNumber);
    }
}
