/*
 * Immutable pair of the server's error code text and the message shown; AppSession matches the
 * first against fixed codes.
 */
package core.common.client.api;

/**
 * Why the last sync failed: the server's error code (null when the server was not reached) and
 * the text shown to the user.
 */
public class SyncError {

    private final String text;
    private final String displayText;

    public SyncError(String text, String displayText) {
        this.text = text;
        this.displayText = displayText;
    }

    public String getText() {
        return text;
    }

    public String getDisplayText() {
        return displayText;
    }
}
