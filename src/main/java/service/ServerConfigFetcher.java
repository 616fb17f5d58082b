package service;

import android.content.Context;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches the ad configuration with an HTTP GET on a background thread and answers on the main
 * looper: onSuccess with the body of a 2xx response, onFailure for anything else (bad URL, no
 * connection, timeout, other status codes).
 */
public class ServerConfigFetcher {

    private static final int TIMEOUT_MS = 10000;

    private final ExecutorService executor = Executors.newCachedThreadPool();

    public interface ConfigCallback {
        void onSuccess(String jsonString);

        void onFailure();
    }

    public void fetch(Context context, String url, ConfigCallback callback) {
        Handler mainHandler = new Handler(context.getMainLooper());
        executor.execute(() -> {
            String body = null;
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                int code = connection.getResponseCode();
                if (code >= 200 && code < 300) {
                    body = readAll(connection.getInputStream());
                }
            } catch (IOException | RuntimeException e) {
                // bad URL, no connection or timeout: answered as a failure below
            } finally {
                if (connection != null) connection.disconnect();
            }
            final String result = body;
            mainHandler.post(() -> {
                if (result != null) callback.onSuccess(result);
                else callback.onFailure();
            });
        });
    }

    private static String readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
