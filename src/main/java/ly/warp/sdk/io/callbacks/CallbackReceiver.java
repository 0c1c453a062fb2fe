package ly.warp.sdk.io.callbacks;

/**
 * Receives the answer of a request to the SDK's server.
 */
public interface CallbackReceiver<T> {

    /**
     * For each request either this or onFailure is called, never both.
     */
    void onSuccess(T result);

    /**
     * @param errorCode the HTTP status, or -1 when the server could not be reached or answered no JSON
     */
    void onFailure(int errorCode);
}
