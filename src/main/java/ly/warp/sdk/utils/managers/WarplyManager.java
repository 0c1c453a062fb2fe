/*
 * Posts JSON bodies to paths under the manifest's base URL, read through the context Warply holds,
 * so Warply's initializer must have run first. postNow does the blocking HTTP exchange and answers
 * on the calling thread. post runs postNow on a new thread and relays the outcome to the main
 * looper for the two sharing calls.
 */
package ly.warp.sdk.utils.managers;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import ly.warp.sdk.Warply;
import ly.warp.sdk.io.callbacks.CallbackReceiver;
import ly.warp.sdk.io.request.CosmoteRetrieveSharingRequest;
import ly.warp.sdk.io.request.CosmoteSharingRequest;
import ly.warp.sdk.utils.WarplyProperty;

/**
 * The SDK's client of its server: each request is posted as JSON to the server's base URL.
 */
public class WarplyManager {

    public static void cosmoteSharing(CosmoteSharingRequest request, CallbackReceiver<JSONObject> receiver) {
        post("/sharing", request.toJson(), receiver);
    }

    public static void cosmoteRetrieveSharing(CosmoteRetrieveSharingRequest request, CallbackReceiver<JSONObject> receiver) {
        post("/sharing/answer", request.toJson(), receiver);
    }

    /**
     * Posts off the main thread and hands the answer to the receiver on the main thread.
     */
    private static void post(String path, JSONObject body, CallbackReceiver<JSONObject> receiver) {
        // Bound to the main looper whatever the calling thread, so receivers may touch views.
        Handler main = new Handler(Looper.getMainLooper());
        // Each call starts its own thread, so calls are neither pooled nor ordered.
        new Thread(() -> postNow(path, body.toString(), new CallbackReceiver<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                main.post(() -> receiver.onSuccess(result));
            }

            @Override
            public void onFailure(int errorCode) {
                main.post(() -> receiver.onFailure(errorCode));
            }
        })).start();
    }

    /**
     * Posts the body to the server's path and hands the answer to the receiver on this thread.
     */
    public static void postNow(String path, String body, CallbackReceiver<JSONObject> receiver) {
        int status;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(
                    WarplyProperty.getBaseUrl(Warply.getWarplyContext()) + path).openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Any status but 200, such as 201 or 404, falls through to onFailure with that code.
            status = connection.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
                    // The "\\A" delimiter makes next() return the whole body as one token; a body
                    // that is not a JSON object throws JSONException and ends as -1.
                    receiver.onSuccess(new JSONObject(in.useDelimiter("\\A").next()));
                }
                // Returning here keeps onFailure from also being called after a success.
                return;
            }
        } catch (IOException | JSONException e) {
            Log.v("WarplyManager", path + ": " + e);
            status = -1;
        }
        receiver.onFailure(status);
    }
}
