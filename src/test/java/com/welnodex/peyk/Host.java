package com.welnodex.peyk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.WorkManagerInitializer;

import com.android.volley.RequestQueue;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.BooleanSupplier;

import data.VolleyQueue;

/**
 * The host's part under Robolectric (the initialisers it skips, the looper) and the stub servers'
 * side of a run: waiting for them, reading the code they "send" by SMS, adding a trip.
 */
public final class Host {

    public static final String PHONE = "09120000001";

    private Host() {
    }

    /** Starts what the Android host starts before the app: the manifest's initialisers. */
    public static Application start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WorkManagerImpl.setDelegate(null); // each test's application is a new process to WorkManager
        app.getContentResolver().acquireContentProviderClient("com.welnodex.peyk.lifecycle-process").close();
        Robolectric.setupContentProvider(WorkManagerInitializer.class);
        long deadline = System.currentTimeMillis() + 60_000;
        while (true) {
            try (Socket a = new Socket("127.0.0.1", 443); Socket b = new Socket("127.0.0.2", 443)) {
                return app;
            } catch (java.io.IOException e) {
                if (System.currentTimeMillis() > deadline) throw new AssertionError("stub servers are not running", e);
                Thread.sleep(200);
            }
        }
    }

    /** Runs the main looper until the condition holds (20 s at most). */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity the app started, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits until the app starts an activity, and returns its intent. */
    public static Intent waitForStarted() throws InterruptedException {
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = nextStarted()) != null);
        return started[0];
    }

    /** The last code the stub backend "sent" by SMS to the phone. */
    public static String lastCode(String phone) throws Exception {
        String code = null;
        List<String> lines = Files.readAllLines(Paths.get("target/stub/sms.log"));
        for (String line : lines) {
            if (line.startsWith(phone + " ")) code = line.substring(phone.length() + 1).trim();
        }
        return code;
    }

    /** A POST of the test's own to the stub backend; returns its JSON answer. */
    public static JSONObject post(String url, String... keyValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            if (body.length() > 0) body.append('&');
            body.append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Logs in through the backend as the login screens do, and stores the key as they do. */
    public static String login(String phone) throws Exception {
        post("https://api.delivery.example/9e890a3c86/send-verify-code", "phone", phone);
        JSONObject answer = post("https://api.delivery.example/9e890a3c86/check-verify-code",
                "phone", phone, "verifyCode", lastCode(phone));
        RuntimeEnvironment.getApplication().getSharedPreferences("userpreferences", Context.MODE_PRIVATE).edit()
                .putString("securityKey", answer.getString("securityKey"))
                .putString("cityId", answer.getString("cityId")).commit();
        return answer.getString("securityKey");
    }

    /** Adds a new waiting trip for the city through the stub; returns its id. */
    public static int addDelivery(String cityId, String type) throws Exception {
        return post("https://delivery.example/stub/add-delivery", "cityId", cityId, "type", type).getInt("deliveryId");
    }

    /** The visible texts of a view tree, in order. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** The screen: the activity's class and its visible texts. */
    public static String screen(Activity activity) {
        return activity.getClass().getSimpleName() + "\n" + texts(activity.getWindow().getDecorView());
    }

    /** Something a test does at a point of the app's run. */
    public interface Step {
        void run() throws Exception;
    }

    /** Does the step once, as the app queues a request to the endpoint and before it is sent. */
    public static void whenQueued(String endpoint, Step step) {
        boolean[] done = {false};
        VolleyQueue.getInstance(RuntimeEnvironment.getApplication()).requestQueue.addRequestEventListener((request, event) -> {
            if (!done[0] && event == RequestQueue.RequestEvent.REQUEST_QUEUED && request.getUrl().endsWith(endpoint)) {
                done[0] = true;
                try {
                    step.run();
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
    }

    private static javax.net.ssl.SSLSocketFactory trusted;

    /** Cuts the app's HTTPS off (it trusts no server any more) or puts it back, as a lost network would. */
    public static void network(boolean on) throws Exception {
        if (trusted == null) trusted = javax.net.ssl.HttpsURLConnection.getDefaultSSLSocketFactory();
        javax.net.ssl.SSLContext none = javax.net.ssl.SSLContext.getInstance("TLS");
        none.init(null, new javax.net.ssl.TrustManager[]{new javax.net.ssl.X509TrustManager() {
            public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String type)
                    throws java.security.cert.CertificateException {
                throw new java.security.cert.CertificateException("offline");
            }

            public void checkServerTrusted(java.security.cert.X509Certificate[] chain, String type)
                    throws java.security.cert.CertificateException {
                throw new java.security.cert.CertificateException("offline");
            }

            public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                return new java.security.cert.X509Certificate[0];
            }
        }}, null);
        javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(on ? trusted : none.getSocketFactory());
    }

    /** Cancels or ends the driver's current trips (other tests may leave some), so that it has none. */
    public static void clearTrips(String key) throws Exception {
        String api = "https://api.delivery.example/9e890a3c86/";
        org.json.JSONArray current = post(api + "get-current-deliveries", "securityKey", key).getJSONArray("currentDeliveries");
        for (int i = 0; i < current.length(); i++) {
            JSONObject d = current.getJSONObject(i);
            String[] trip = {"securityKey", key, "deliveryId", d.getString("id"), "type", d.getString("type")};
            post(api + "cancel-delivery", trip);
            post(api + "take-delivery", trip);
            org.json.JSONArray items = d.getJSONArray(d.getString("type").equals("food") ? "orders" : "destinations");
            for (int j = 0; j < items.length(); j++) {
                post(api + "deliver-order", "securityKey", key, "deliveryId", d.getString("id"),
                        "type", d.getString("type"), "orderId", items.getJSONObject(j).getString("id"));
            }
            post(api + "end-delivery", trip);
        }
    }
}
