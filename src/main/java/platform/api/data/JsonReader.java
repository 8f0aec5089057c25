/*
 * Cursor over a JSON string that JsonParser drives; every method skips leading whitespace and
 * advances a shared position, and errors report that position.
 */
package platform.api.data;

/** Reads a JSON text token by token for JsonParser, with the options the parser builds by. */
public class JsonReader {

    private final JsonOptions options;
    private String text;
    /**
     * Index of the next unread character.
     */
    private int pos;

    public JsonReader(JsonOptions options) {
        this.options = options;
    }

    JsonOptions getOptions() {
        return options;
    }

    /**
     * Must be called before any other reading method.
     */
    void reset(String text) {
        this.text = text;
        this.pos = 0;
    }

    /** The next character that isn't blank, not consumed; -1 at the end. */
    int peek() {
        // The whitespace is consumed even though the returned character is not.
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
        return pos < text.length() ? text.charAt(pos) : -1;
    }

    boolean skip(char c) {
        // The end value -1 never equals a character, so skip is false at the end.
        if (peek() == c) {
            pos++;
            return true;
        }
        return false;
    }

    void expect(char c) {
        if (!skip(c)) {
            throw error("'" + c + "' expected");
        }
    }

    String readString() {
        expect('"');
        StringBuilder b = new StringBuilder();
        while (true) {
            if (pos >= text.length()) {
                throw error("unterminated string");
            }
            char c = text.charAt(pos++);
            if (c == '"') {
                return b.toString();
            }
            // A backslash that is the very last character is kept as it is, and the next pass then
            // reports the string as unterminated.
            if (c == '\\' && pos < text.length()) {
                c = text.charAt(pos++);
                switch (c) {
                    case 'n': c = '\n'; break;
                    case 't': c = '\t'; break;
                    case 'r': c = '\r'; break;
                    case 'b': c = '\b'; break;
                    case 'f': c = '\f'; break;
                    case 'u':
                        if (pos + 4 > text.length()) {
                            throw error("bad \\u escape");
                        }
                        // Four hex digits make one UTF-16 unit, so a surrogate pair takes two
                        // escapes; digits that are not hex throw NumberFormatException, which
                        // carries no position.
                        c = (char) Integer.parseInt(text.substring(pos, pos + 4), 16);
                        pos += 4;
                        break;
                    // Any other escaped character stands for itself.
                    default: break; // \" \\ \/
                }
            }
            b.append(c);
        }
    }

    /** true, false, null or a number: a whole number as a Long (ids don't fit a double), else a Double. */
    Object readLiteral() {
        int start = pos;
        // Reads the longest run of characters that can appear in a literal; a run that is not a
        // valid literal, such as "nul", fails below.
        while (pos < text.length() && "+-.0123456789eEtruefalsn".indexOf(text.charAt(pos)) >= 0) {
            pos++;
        }
        String word = text.substring(start, pos);
        switch (word) {
            case "true": return Boolean.TRUE;
            case "false": return Boolean.FALSE;
            case "null": return null;
        }
        try {
            // "12" gives 12L, while "1.5" and "1e3" give Doubles; a whole number too large for a
            // long, or an empty run such as at a '}', fails to parse.
            return word.matches("-?\\d+") ? (Object) Long.valueOf(word) : (Object) Double.valueOf(word);
        } catch (NumberFormatException e) {
            // Moving back to the start makes the error point at the beginning of the bad token.
            pos = start;
            throw error("value expected");
        }
    }

    boolean atEnd() {
        return peek() < 0;
    }

    IllegalArgumentException error(String message) {
        // The position is a character index into the text.
        return new IllegalArgumentException("JSON: " + message + " at " + pos);
    }
}
