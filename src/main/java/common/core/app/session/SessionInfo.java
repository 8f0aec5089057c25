package common.core.app.session;

/** The signed-in user's name, set when the session's user is set or cleared (null when signed out). */
public class SessionInfo {

    public static String userName;
}
