/*
 * Builds a form-encoded POST body from parameters as they are added, for a fixed URL.
 */
package lib.common.utils.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * A request to the server at the given URL; its body (toString) is the parameters in the order
 * added, form-encoded as UTF-8, a null value sent as empty.
 */
public class BaseRequest {

    protected final String url;
    private final StringBuilder body = new StringBuilder();

    public BaseRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void addParam(String name, String value) {
        // The '&' goes only between pairs, never before the first.
        if (body.length() > 0) {
            body.append('&');
        }
        // Both name and value are encoded: adding ("q", "a b") and then ("n", null) gives
        // "q=a+b&n=".
        body.append(encode(name)).append('=').append(encode(value == null ? "" : value));
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this is not reached.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return body.toString();
    }
}
