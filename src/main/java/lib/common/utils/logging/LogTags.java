/*
 * Constants that pair numeric log codes with labels for the login screen's events.
 */
package lib.common.utils.logging;

import app.util.LogTag;

/**
 * Tags of the login screen's log entries.
 */
public class LogTags
{
    // Log Codes 25xx in this file

    public static final LogTag ON_CREATE = new LogTag(2500, "LoginActivity.onCreate");
    public static final LogTag ON_START = new LogTag(2501, "LoginActivity.onStart");
    public static final LogTag ON_STOP = new LogTag(2502, "LoginActivity.onStop");
    public static final LogTag NETWORK = new LogTag(2503, "LoginActivity.network");
    public static final LogTag LOGIN = new LogTag(2504, "LoginActivity.login");
    /**
     * Codes run in sequence from 2500, so the next free one is 2506.
     */
    public static final LogTag LOGIN_RESULT = new LogTag(2505, "LoginActivity.loginResult");
}
