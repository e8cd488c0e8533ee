/*
 * Fetches a URL with an HTTP GET on a new background thread and posts the outcome through a
 * Handler on the main looper, so the ApiCallback methods run on the main thread. Every HTTP
 * status, including 4xx and 5xx, reaches onResponse with the body read as UTF-8. Only an
 * IOException reaches onError.
 */
package api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/** An HTTP GET off the main thread; any HTTP answer goes to onResponse, no answer to onError. */
public class ApiTask {
    private static final int TIMEOUT_MS = 5000;
    private final String url;
    private final ApiCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ApiTask(Context context, String url, ApiCallback callback) {
        this.url = url;
        this.callback = callback;
    }

    public void execute() {
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                int code = connection.getResponseCode();
                // Statuses of 400 and up carry their body on the error stream. getErrorStream can
                // give null, and that becomes an empty body rather than an error.
                InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                String body = in == null ? "" : new String(in.readAllBytes(), "UTF-8");
                String contentType = connection.getContentType() == null ? "" : connection.getContentType();
                // The status goes out as text, so a 404 arrives as "404". A missing Content-Type
                // arrives as an empty string.
                handler.post(() -> callback.onResponse(body, String.valueOf(code), contentType));
            } catch (IOException e) {
                // Only a connect or read wait longer than TIMEOUT_MS gives "timeout". Any other
                // IOException, such as a refused connection or a connection closed without a
                // response, gives "no answer".
                String error = e instanceof SocketTimeoutException ? "timeout" : "no answer";
                handler.post(() -> callback.onError(error, e.toString()));
            }
        }).start();
    }
}
