/*
 * A recursive-descent JSON parser that builds objects in two steps: it first collects the members,
 * then creates the element that the tag chooses. It relies on JsonReader for tokens and on the
 * reader's JsonOptions for entity types, and it keeps no state of its own beyond the reader.
 */
package platform.api.data;

import platform.api.data.entity.JsonField;
import platform.api.data.entity.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parses a server answer into elements: an object becomes the entity its tag names (see
 * JsonOptions) or a JsonObject, a list a JsonObject holding its items, and a plain value a String,
 * Boolean, Long, Double or null. A malformed text throws IllegalArgumentException.
 */
public class JsonParser {

    private final JsonReader reader;

    public JsonParser(JsonReader reader) {
        this.reader = reader;
    }

    public Object parse(String text) {
        // Resetting the reader lets one parser be used again, but only one parse may run at a
        // time.
        reader.reset(text);
        Object value = readValue(null);
        // Non-blank text after the first value is an error.
        if (!reader.atEnd()) {
            throw reader.error("end of text expected");
        }
        return value;
    }

    /**
     * The key is the member name this value stands under; it is passed down so that nested objects
     * and lists can use it as their tag.
     */
    private Object readValue(String key) {
        int c = reader.peek();
        if (c == '{') {
            return readObject(key);
        } else if (c == '[') {
            return readList(key);
        } else if (c == '"') {
            return reader.readString();
        }
        // Anything else is read as a literal, which throws on input that is not valid.
        return reader.readLiteral();
    }

    private JsonField readObject(String key) {
        reader.expect('{');
        Map<String, Object> members = new LinkedHashMap<>();
        // The tag defaults to the key: {"owner":{"id":1}} tags the inner object "owner", while
        // {"owner":{"tag":"user"}} makes it a User. The root gets a null tag unless it has a "tag"
        // member.
        String tag = key;
        if (!reader.skip('}')) {
            do {
                String name = reader.readString();
                reader.expect(':');
                Object value = readValue(name);
                if ("tag".equals(name)) {
                    // The "tag" member is used up here and not stored; String.valueOf turns a
                    // number into text and null into "null", and a later "tag" wins.
                    tag = String.valueOf(value);
                } else {
                    // A repeated name overwrites the earlier value but keeps the earlier position.
                    members.put(name, value);
                }
            } while (reader.skip(','));
            reader.expect('}');
        }
        // The element is created only after every member has been read, because "tag" may come
        // last.
        JsonField element = reader.getOptions().create(tag);
        for (Map.Entry<String, Object> member : members.entrySet()) {
            element.put(member.getKey(), member.getValue());
        }
        return element;
    }

    private JsonField readList(String key) {
        reader.expect('[');
        JsonObject list = new JsonObject();
        // Lists are always JsonObjects tagged with their key; a "tag" member cannot change them.
        list.tag = key;
        if (!reader.skip(']')) {
            do {
                Object item = readValue(null);
                // Items such as strings, numbers or null are rejected; an empty list is allowed.
                if (!(item instanceof JsonElement)) {
                    throw reader.error("list items must be objects");
                }
                list.children.add((JsonElement) item);
            } while (reader.skip(','));
            reader.expect(']');
        }
        return list;
    }
}
