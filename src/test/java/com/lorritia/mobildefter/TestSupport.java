/*
 * Shared helpers for the Robolectric tests. waitFor drives the main looper while polling a
 * condition against a wall-clock deadline. post, addPerson, state and table all reach the backend
 * through http, which returns the reply body or fails the test on an HTTP error status, and
 * callers parse that body as JSON.
 */
package com.lorritia.mobildefter;

import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers shared by the tests: bounded waits on the main looper and calls to the backend stand-in. */
public final class TestSupport {

    /**
     * Every backend URL is built by appending a path to this value, so its trailing slash is
     * required.
     */
    public static final String BACKEND = "http://www.ledger-app.example/";

    private TestSupport() {
    }

    /** Idles the main looper until the condition holds; fails after timeoutMs. */
    public static void waitFor(String what, long timeoutMs, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // idle runs the tasks already due without moving the looper clock, so work posted with
            // a delay needs callers that use idleFor.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // The condition is always checked at least once after idling, even with a timeout of
            // zero, before the deadline can fail the test.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupted sleep becomes a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        waitFor(what, 20_000, condition);
    }

    /** A unique suffix, so that accounts made by one test never meet another's. */
    public static String unique() {
        // The base-36 text of System.nanoTime() is short and lowercase, so it fits into mail
        // addresses.
        return Long.toString(System.nanoTime(), 36);
    }

    /** Posts form parameters (as the app does) to the backend's services.aspx and returns the JSON reply. */
    public static JSONObject post(Map<String, String> params) throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // '&' goes before every pair but the first, and pairs follow the map's iteration
            // order.
            if (body.length() > 0) body.append('&');
            // URLEncoder uses form encoding, so a space becomes '+'; "Firma Sahibi" is sent as
            // "Firma+Sahibi".
            body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        return new JSONObject(http("POST", BACKEND + "app/services.aspx", body.toString()));
    }

    /** A firm account made on the backend (swm personadd, password 123456); returns its Person_Id. */
    public static String addPerson(String name, String mail, String phone, String firm) throws Exception {
        // Map.of throws on a null argument, so every field must be given. The new id is read from
        // data.V[0].NewIdx.
        return post(Map.of("swm", "personadd", "Name", name, "Email", mail, "Password", "123456", "Phone", phone, "FirmNm", firm))
                .getJSONObject("data").getJSONArray("V").getJSONObject(0).getString("NewIdx");
    }

    /** The backend's whole state (its test hook GET /__state). */
    public static JSONObject state() throws Exception {
        return new JSONObject(http("GET", BACKEND + "__state", null));
    }

    /** The rows of one table of the backend's state. */
    public static JSONArray table(String name) throws Exception {
        return state().getJSONArray(name);
    }

    public static String http(String method, String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        // A null form sends no body, which is how the GET calls are made.
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = c.getResponseCode();
        try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (in != null) in.transferTo(out);
            String text = out.toString("UTF-8");
            // The body is read before failing, so the assertion text holds the method, URL, status
            // and reply.
            if (code >= 400) throw new AssertionError(method + " " + url + " -> " + code + " " + text);
            return text;
        }
    }
}
