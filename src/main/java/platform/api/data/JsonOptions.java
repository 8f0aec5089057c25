/*
 * Maps tags to entity classes and creates the matching, already tagged instance for the parser.
 */
package platform.api.data;

import platform.api.data.entity.JsonField;
import platform.api.data.entity.JsonObject;
import platform.api.data.entity.User;

import java.util.HashMap;
import java.util.Map;

/** Which entity class an object of a given tag is read into; any other object is a JsonObject. */
public class JsonOptions {

    /**
     * Tags are compared exactly; a null or unknown tag gives a JsonObject.
     */
    private final Map<String, Class<? extends JsonField>> entities = new HashMap<>();

    public JsonOptions() {
        entities.put("user", User.class);
    }

    JsonField create(String tag) {
        Class<? extends JsonField> type = entities.get(tag);
        JsonField element;
        try {
            // Entity classes need an accessible no-argument constructor; any reflection failure
            // becomes an IllegalStateException.
            element = type == null ? new JsonObject() : type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // The tag is set on every element, including a JsonObject created for an unknown or null
        // tag.
        element.tag = tag;
        return element;
    }
}
