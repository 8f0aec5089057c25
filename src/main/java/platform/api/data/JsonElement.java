/*
 * Base node of a parsed answer, holding a tag and an ordered list of child elements.
 */
package platform.api.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a parsed server answer: its tag (the object's "tag" member, else the key it stands
 * under) and, for a list, its items.
 */
public class JsonElement {

    protected String tag;
    /**
     * Filled only by JsonParser.readList, with the items of a list.
     */
    protected final List<JsonElement> children = new ArrayList<>();

    public String getTag() {
        return tag;
    }

    public int size() {
        return children.size();
    }

    public JsonElement get(int index) {
        // An index out of range throws IndexOutOfBoundsException.
        return children.get(index);
    }
}
