package api;

/** Answer of an ApiTask, delivered on the main thread. */
public interface ApiCallback {
    void onResponse(String body, String statusCode, String contentType);

    void onError(String error, String detail);
}
