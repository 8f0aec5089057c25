/*
 * Runs HTTP POSTs one at a time on a single background thread and posts each outcome to the main
 * thread, where it goes to every callback whose tag matches the request's tag. Subscribers are
 * matched at delivery time, not when the request is sent, so an answer with no matching subscriber
 * is dropped. post can also be called directly to make a blocking request.
 */
package lib.common.utils.net;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts request bodies to the server on a background thread. Each answer is handed, on the main
 * thread, to the callbacks subscribed at that moment whose tag is the tag it was sent with.
 */
public class ApiClient {

    /**
     * getTag is what routes an answer; several callbacks may share a tag, and each of them gets
     * the answer.
     */
    public interface ResponseCallback<T> {

        void onSuccess(T result);

        void onFailure(Exception error);

        String getTag();
    }

    /**
     * Copy-on-write, so callbacks can subscribe or unsubscribe from any thread, even while a
     * delivery is iterating.
     */
    private final List<ResponseCallback<String>> callbacks = new CopyOnWriteArrayList<>();
    /**
     * A single worker thread, so requests run in the order they were sent, and a slow one delays
     * the rest.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void subscribe(ResponseCallback<String> callback) {
        callbacks.add(callback);
    }

    public void unsubscribe(ResponseCallback<String> callback) {
        callbacks.remove(callback);
    }

    /**
     * Returns at once; the outcome reaches callbacks later on the main thread.
     */
    public void send(final String tag, final String url, final String body) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String result = null;
                Exception error = null;
                try {
                    result = post(url, body);
                } catch (Exception e) {
                    error = e;
                }
                deliver(tag, result, error);
            }
        });
    }

    private void deliver(final String tag, final String result, final Exception error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The subscriber list is read when this runs, so a callback that unsubscribed in
                // the meantime gets nothing.
                for (ResponseCallback<String> callback : callbacks) {
                    if (tag.equals(callback.getTag())) {
                        if (error == null) {
                            callback.onSuccess(result);
                        } else {
                            callback.onFailure(error);
                        }
                    }
                }
            }
        });
    }

    /**
     * Posts on the calling thread. The body is form-encoded (see BaseRequest); any answer other
     * than 200 is a failure.
     */
    public static String post(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // 15 seconds to connect and 60 seconds for each read before a timeout exception.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(60000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            // The body is encoded as UTF-8, matching the charset in the header.
            out.write(body.getBytes("UTF-8"));
            out.close();
            int status = connection.getResponseCode();
            // Any other status, including other 2xx codes, throws before the body is read.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status + " from " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                response.write(buffer, 0, n);
            }
            in.close();
            // Always decoded as UTF-8, whatever charset the server declares.
            return response.toString("UTF-8");
        } finally {
            // Runs on success and on failure alike.
            connection.disconnect();
        }
    }
}
