package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's server, which can't be had: a small HTTP server on a loopback port. It
 * keeps users by mobile number, "texts" each verification code by handing the message to whoever
 * started it (there is no SMS here), registers users, keeps GCM tokens, answers syncs with the
 * offers and tasks of a data file, credits tasks whose use time is reached and serves a placeholder
 * image at the offers' image addresses. Every call but login and register needs a user's token.
 */
public class ApiServer {

    public static class User {
        public String mobileNumber, verificationCode, authToken, referralCode, referrerCode, advertiserId, gcmToken;
        public float walletAmount;
        public final Set<Long> doneTasks = new HashSet<>();
    }

    private final HttpServer http;
    private final JSONObject data;
    private final Consumer<String> sms;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> usersByNumber = new HashMap<>();
    private final Map<String, User> usersByToken = new HashMap<>();

    public ApiServer(String dataFile, Consumer<String> sms) throws IOException, JSONException {
        this.data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        this.sms = sms;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/api/", this::handleApi);
        http.createContext("/image/", this::handleImage);
        http.start();
    }

    public String baseUrl() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + http.getAddress().getPort() + "/";
    }

    public synchronized User user(String mobileNumber) {
        return usersByNumber.get(mobileNumber);
    }

    public void stop() {
        http.stop(0);
    }

    private void handleApi(HttpExchange exchange) throws IOException {
        JSONObject reply;
        try {
            JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String endpoint = exchange.getRequestURI().getPath().substring("/api/".length());
            reply = answer(endpoint, body, exchange.getRequestHeaders().getFirst("Authorization"));
        } catch (JSONException e) {
            reply = refuse("bad_request");
        }
        if (reply == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private synchronized JSONObject answer(String endpoint, JSONObject body, String authToken) throws JSONException {
        if (endpoint.equals("login")) {
            String number = body.optString("mobile_number");
            if (number.isEmpty())
                return refuse("missing_mobile_number");
            User user = usersByNumber.computeIfAbsent(number, n -> new User());
            user.mobileNumber = number;
            user.verificationCode = String.format("%06d", random.nextInt(1000000));
            String message = "Your verification code is " + user.verificationCode;
            System.out.println("SMS to " + number + ": " + message);
            sms.accept(message);
            return ok();
        }
        if (endpoint.equals("register")) {
            User user = usersByNumber.get(body.optString("mobile_number"));
            if (user == null || user.verificationCode == null || !user.verificationCode.equals(body.optString("verification_code")))
                return refuse("invalid_code");
            user.verificationCode = null;
            usersByToken.remove(user.authToken);
            user.authToken = randomText(32, "0123456789abcdef");
            usersByToken.put(user.authToken, user);
            if (user.referralCode == null)
                user.referralCode = randomText(8, "ABCDEFGHJKLMNPQRSTUVWXYZ23456789");
            user.gcmToken = body.optString("gcm_token");
            user.referrerCode = body.optString("referrer_code");
            user.advertiserId = body.optString("advertiser_id");
            return ok().put("auth_token", user.authToken).put("referral_code", user.referralCode);
        }

        User user = usersByToken.get(authToken);
        switch (endpoint) {
            case "registergcm":
            case "sync":
            case "updatetask":
                if (user == null)
                    return refuse("unauthorized");
                break;
            default:
                return null;
        }
        if (endpoint.equals("registergcm")) {
            user.gcmToken = body.getString("gcm_token");
            return ok();
        }
        if (endpoint.equals("sync")) {
            JSONArray offers = new JSONArray();
            for (int i = 0; i < data.getJSONArray("offers").length(); i++) {
                JSONObject offer = new JSONObject(data.getJSONArray("offers").getJSONObject(i).toString());
                offer.put("thumbnail", baseUrl() + offer.getString("thumbnail"));
                offer.put("cover", baseUrl() + offer.getString("cover"));
                offers.put(offer);
            }
            JSONArray tasks = new JSONArray();
            for (int i = 0; i < data.getJSONArray("tasks").length(); i++) {
                JSONObject task = new JSONObject(data.getJSONArray("tasks").getJSONObject(i).toString());
                task.put("status", user.doneTasks.contains(task.getLong("id")) ? 2 : 0);
                tasks.put(task);
            }
            return ok().put("offers", offers).put("tasks", tasks)
                    .put("wallet_amount", user.walletAmount)
                    .put("referral_code", user.referralCode)
                    .put("referral_message", data.getString("referral_message"));
        }
        // updatetask
        JSONObject task = findTask(body.getLong("task_id"));
        if (task == null)
            return refuse("unknown_task");
        if (user.doneTasks.contains(task.getLong("id")))
            return refuse("task_done");
        if (body.getInt("used_time") < task.getInt("use_time"))
            return refuse("use_time_not_reached");
        user.doneTasks.add(task.getLong("id"));
        user.walletAmount += task.getDouble("amount");
        return ok();
    }

    private JSONObject findTask(long id) throws JSONException {
        JSONArray tasks = data.getJSONArray("tasks");
        for (int i = 0; i < tasks.length(); i++) {
            if (tasks.getJSONObject(i).getLong("id") == id)
                return tasks.getJSONObject(i);
        }
        return null;
    }

    private void handleImage(HttpExchange exchange) throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 96; x++)
            for (int y = 0; y < 96; y++)
                image.setRGB(x, y, Color.GRAY.getRGB());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        send(exchange, png.toByteArray());
    }

    private void send(HttpExchange exchange, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject ok() throws JSONException {
        return new JSONObject().put("success", true);
    }

    private JSONObject refuse(String code) {
        try {
            return new JSONObject().put("success", false).put("code", code);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private String randomText(int length, String alphabet) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++)
            text.append(alphabet.charAt(random.nextInt(alphabet.length())));
        return text.toString();
    }
}
