/*
 * Posts the given token under "gcm_token" to "registergcm"; the default reply handling passes the
 * whole reply to onResult.
 */
package dalmenex.app.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends this device's GCM token to the server.
 */
public class RegisterGcmRequest extends ApiRequest {

    private final String token;

    public RegisterGcmRequest(String token) {
        super("registergcm");
        this.token = token;
    }

    @Override
    protected JSONObject buildBody() throws JSONException {
        return new JSONObject().put("gcm_token", token);
    }
}
