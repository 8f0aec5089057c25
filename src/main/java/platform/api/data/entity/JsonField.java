/*
 * Stores an object's values in insertion order and writes them back out as JSON text, together
 * with the tag held by JsonElement. put and the getters share the values map. toString walks the
 * element recursively through write, which chooses array, object, quoted string or plain text from
 * the value's type.
 */
package platform.api.data.entity;

import platform.api.data.JsonElement;

import java.util.LinkedHashMap;
import java.util.Map;

/** An object of a server answer: its named values (strings, numbers, booleans, nested elements). */
public class JsonField extends JsonElement {

    /**
     * Insertion order is kept, so toString writes the keys in the order they were put.
     */
    protected final Map<String, Object> values = new LinkedHashMap<>();

    /** The "name" value, as in a config entry {"tag":"dset","name":"conf_baseUrl","value":...}. */
    public String getName() {
        return getString("name");
    }

    public String getString(String key) {
        Object value = values.get(key);
        // Any value comes back as its toString: a number 5 gives "5", and a nested element gives
        // its JSON text.
        return value == null ? null : value.toString();
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    /** The element as JSON text, with its tag, which JsonParser reads back into the same class. */
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        write(b, this);
        return b.toString();
    }

    private static void write(StringBuilder b, Object value) {
        // An element with children is written as an array of those children only, and its tag and
        // values are not written.
        if (value instanceof JsonField && !((JsonField) value).children.isEmpty()) {
            String sep = "[";
            for (int i = 0; i < ((JsonField) value).size(); i++) {
                b.append(sep);
                write(b, ((JsonField) value).get(i));
                sep = ",";
            }
            b.append(']');
        } else if (value instanceof JsonField) {
            JsonField field = (JsonField) value;
            String sep = "{";
            if (field.tag != null) {
                b.append("{\"tag\":");
                write(b, field.tag);
                sep = ",";
            }
            for (Map.Entry<String, Object> entry : field.values.entrySet()) {
                b.append(sep);
                write(b, entry.getKey());
                b.append(':');
                write(b, entry.getValue());
                sep = ",";
            }
            // sep is still "{" only when there was neither a tag nor an entry, so an empty
            // untagged field gives {}.
            b.append(sep.equals("{") ? "{}" : "}");
        } else if (value instanceof String) {
            b.append('"');
            for (char c : ((String) value).toCharArray()) {
                if (c == '"' || c == '\\') {
                    b.append('\\').append(c);
                } else if (c < 0x20) {
                    b.append(String.format("\\u%04x", (int) c));
                } else {
                    b.append(c);
                }
            }
            b.append('"');
        } else {
            // Numbers, booleans and null are appended as their text, so a null value is written as
            // null.
            b.append(value);
        }
    }
}
