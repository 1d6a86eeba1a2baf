/*
 * Is the base of every server call. A subclass supplies the endpoint name and buildBody, and may
 * override handleReply. send builds the body, reads the auth token and queues a POST to SERVER_URL
 * plus the endpoint on the application's request queue. Volley's listeners then route the result
 * into handleResponse or onError. setCallback must be called before send, because every path calls
 * callback without a null check.
 */
package dalmenex.app.api;

import android.text.TextUtils;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import dalmenex.app.app.AppConfig;
import dalmenex.app.app.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A JSON call to the server's API. The reply's "success" tells a refusal, whose "code" goes to
 * onFailure, from a success, which the request handles before onSuccess and onResult. Network and
 * HTTP errors go to onError.
 */
public abstract class ApiRequest {

    /**
     * On success, onSuccess is always called before onResult. Each request ends in exactly one of
     * onFailure, onError, or the onSuccess/onResult pair.
     */
    public interface Callback {
        void onSuccess();

        void onFailure(String code);

        void onError(VolleyError error);

        void onResult(Object result);
    }

    /**
     * Appended to SERVER_URL without a separator, e.g. "login" becomes SERVER_URL + "login".
     */
    private final String endpoint;
    protected Callback callback;

    protected ApiRequest(String endpoint) {
        this.endpoint = endpoint;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * The fields sent to the server.
     */
    protected abstract JSONObject buildBody() throws JSONException;

    /**
     * Handles a successful reply and returns what onResult receives.
     */
    protected Object handleReply(JSONObject reply) throws JSONException {
        // By default the whole reply object reaches onResult.
        return reply;
    }

    /**
     * Queues the request. Once signed in the auth token goes with it, so this blocks on the
     * account manager and must not run on the main thread then.
     */
    public void send() {
        JSONObject body;
        try {
            // If the body cannot be built, the exception is reported, wrapped in a ParseError and
            // passed to onError, and nothing is queued.
            body = buildBody();
        } catch (JSONException e) {
            MyApplication.getInstance().reportException(e);
            callback.onError(new ParseError(e));
            return;
        }
        // Read once when send runs and captured for getHeaders. It is an empty string when nobody
        // is signed in, as the tests expect.
        final String authToken = MyApplication.getInstance().getLoginManager().getAuthToken2();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, AppConfig.SERVER_URL + endpoint, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject reply) {
                        handleResponse(reply);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onError(error);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // The token alone is the header value, with no scheme prefix. The header is left
                // out when the token is empty.
                if (!TextUtils.isEmpty(authToken))
                    headers.put("Authorization", authToken);
                return headers;
            }
        };
        // Passing a null tag lets the application give the request its log tag; the tests show
        // that logout cancels requests carrying it.
        MyApplication.getInstance().addToRequestQueue(request, null);
    }

    private void handleResponse(JSONObject reply) {
        // optBoolean gives false for a missing or non-boolean "success", so such replies count as
        // refusals; a missing "code" arrives as an empty string.
        if (!reply.optBoolean("success")) {
            callback.onFailure(reply.optString("code"));
            return;
        }
        Object result;
        try {
            // handleReply runs first, so its side effects, such as creating the account or writing
            // tables, are done before either callback fires.
            result = handleReply(reply);
        } catch (JSONException e) {
            MyApplication.getInstance().reportException(e);
            callback.onError(new ParseError(e));
            return;
        }
        callback.onSuccess();
        callback.onResult(result);
    }
}
