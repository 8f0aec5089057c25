/*
 * Reads the envelope's status flags and error text, and hands out stored values by key, either raw
 * or as elements.
 */
package platform.api.data.entity;

import platform.api.data.JsonElement;

/**
 * A plain object of a server answer, such as its envelope: {"success":true, ...} or
 * {"success":false,"userError":true,"error":"INVALID_USERNAME_PASSWORD"}.
 */
public class JsonObject extends JsonField {

    public boolean isSuccess() {
        // Only a Boolean true counts, so a missing key or the string "true" gives false.
        return Boolean.TRUE.equals(values.get("success"));
    }

    /** True when the request failed through what the user gave (e.g. a wrong password), not through the server. */
    public boolean isUserError() {
        return Boolean.TRUE.equals(values.get("userError"));
    }

    public String getError() {
        return getString("error");
    }

    public Object getValue(String key) {
        return values.get(key);
    }

    public JsonElement getElement(String key) {
        // A missing key gives null; a value that is not a JsonElement makes the cast throw
        // ClassCastException.
        return (JsonElement) values.get(key);
    }
}
