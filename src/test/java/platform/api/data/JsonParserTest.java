/*
 * Checks JsonParser, built over a JsonReader with default JsonOptions, on the kinds of text the
 * server sends: a login answer whose tagged objects come back as entity types, the success and
 * error envelope, a User written with toString and read back, and malformed text. Every case goes
 * through parse, which returns the top-level value as a plain Object for the test to cast. Refused
 * text must surface as IllegalArgumentException.
 */
package platform.api.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import platform.api.data.entity.JsonField;
import platform.api.data.entity.JsonObject;
import platform.api.data.entity.User;

public class JsonParserTest {

    private static Object parse(String text) {
        return new JsonParser(new JsonReader(new JsonOptions())).parse(text);
    }

    @Test
    public void loginAnswerGivesUserEntityAndTaggedConfigList() {
        // The user object carries the tag "user" and so comes back as a User. The config list
        // mixes a "dset" item, an item with another tag and an item with no tag, and the spaces
        // around the last two commas must be skipped.
        JsonObject answer = (JsonObject) parse("{\"success\":true,\"user\":{\"tag\":\"user\",\"userId\":1001,"
                + "\"domain\":\"north\",\"brandId\":72161902657339407},\"config\":[{\"tag\":\"dset\",\"name\":\"conf_baseUrl\","
                + "\"value\":\"http://h/\"}, {\"tag\":\"other\",\"name\":\"x\"} ,{\"name\":\"y\"}]}");
        assertTrue(answer.isSuccess());
        User user = (User) answer.getValue("user");
        // userId is written as the number 1001 but read back as the string "1001".
        assertEquals("1001", user.getUserId());
        assertEquals("north", user.getDomain());
        // 72161902657339407 has 17 digits, above 2^53 = 9007199254740992, so as a double it would
        // round; the parser must keep the digits as written.
        assertEquals("72161902657339407", user.getString("brandId"));  // beyond a double's precision

        // The list is held as a JsonField whose items come back in source order through size and
        // get.
        JsonElement config = (JsonField) answer.getElement("config");
        assertEquals(3, config.size());
        assertEquals("dset", config.get(0).getTag());
        assertEquals("conf_baseUrl", ((JsonField) config.get(0)).getName());
        assertEquals("http://h/", ((JsonField) config.get(0)).getString("value"));
        assertEquals("other", config.get(1).getTag());
        // An item with no tag still parses, with a null tag.
        assertNull(config.get(2).getTag());
    }

    @Test
    public void failureEnvelopeTellsUserErrorsFromServerErrors() {
        JsonObject answer = (JsonObject) parse("{\"success\":false,\"userError\":true,\"error\":\"NO_ACCESS_RIGHTS\"}");
        assertFalse(answer.isSuccess());
        assertTrue(answer.isUserError());
        assertEquals("NO_ACCESS_RIGHTS", answer.getError());

        // With no success or userError field, both read as false, so a bare error counts as a
        // server error, not the user's.
        answer = (JsonObject) parse("{\"error\":\"Database down\"}");
        assertFalse(answer.isSuccess());
        assertFalse(answer.isUserError());
    }

    @Test
    public void storedUserReadsBackAsTheSameUser() {
        User user = new User();
        user.put("userId", 1001L);
        // The quote, backslash, newline and é must all be escaped by toString and restored by the
        // parser.
        user.put("deviceId", "D-\"1\"\\\n\u00e9");
        user.put("active", true);
        user.setLogin("anna");

        User back = (User) parse(user.toString());
        assertEquals("anna", back.getLogin());
        assertEquals("1001", back.getUserId());
        assertEquals("D-\"1\"\\\n\u00e9", back.getDeviceId());
        // Equal text shows that writing again after a read gives the same output, field order
        // included.
        assertEquals(user.toString(), back.toString());
        assertEquals("x\u00e9/", ((JsonObject) parse("{\"a\":\"x\\u00e9\\/\"}")).getString("a"));
    }

    @Test
    public void malformedTextIsRefused() {
        // Each text breaks one rule: an unclosed object, text after the end, a list holding a bare
        // number, a misspelt literal, an unclosed string, empty text and an unquoted key.
        for (String text : new String[] {"{\"a\":1", "{\"a\":1} x", "{\"a\":[1]}", "{\"a\":tru}", "{\"a\":\"x}", "", "{a:1}"}) {
            try {
                parse(text);
                // fail throws an AssertionError, which the catch below doesn't take, so an
                // accepted text fails the test.
                fail("accepted " + text);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
