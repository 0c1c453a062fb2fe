/*
 * Stand-in for the SDK's server, for the tests on this machine: a small HTTP server on loopback at
 * the manifest's BaseURL. It keeps gift sharings and answers lookups and accept/reject answers to
 * them, and it takes and keeps the analytics events that PushEventsClickedWorkerService sends.
 */
package ly.warp.sdk.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SdkServer {

    /** Sharing id to {"status", "modal_text"}; status is "pending", "accept" or "reject". */
    public final Map<String, JSONObject> sharings = new ConcurrentHashMap<>();
    public final List<JSONObject> events = new CopyOnWriteArrayList<>();

    private final HttpServer server;

    public SdkServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
        try {
            switch (exchange.getRequestURI().getPath()) {
                case "/sharing":
                    answer(exchange, 200, lookUp(new JSONObject(body)));
                    break;
                case "/sharing/answer":
                    answer(exchange, 200, takeAnswer(new JSONObject(body)));
                    break;
                case "/events":
                    JSONArray received = new JSONArray(body);
                    for (int i = 0; i < received.length(); i++) {
                        events.add(received.getJSONObject(i));
                    }
                    answer(exchange, 200, new JSONObject().put("status", 1));
                    break;
                default:
                    answer(exchange, 404, new JSONObject());
            }
        } catch (JSONException e) {
            answer(exchange, 400, new JSONObject());
        }
    }

    private JSONObject lookUp(JSONObject request) throws JSONException {
        JSONObject sharing = sharings.get(request.optString("sharing_id"));
        if (sharing == null) {
            return new JSONObject().put("status", 2);
        }
        return new JSONObject().put("status", 1).put("result", sharing);
    }

    private JSONObject takeAnswer(JSONObject request) throws JSONException {
        JSONObject sharing = sharings.get(request.optString("sharing_id"));
        if (sharing == null || !sharing.optString("status").equals("pending") || !request.has("accept")) {
            return new JSONObject().put("status", 2);
        }
        sharing.put("status", request.getBoolean("accept") ? "accept" : "reject");
        return new JSONObject().put("status", 1);
    }

    private static void answer(HttpExchange exchange, int code, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
