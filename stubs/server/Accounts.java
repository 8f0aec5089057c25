// Part of the server stand-in (see StubServer): the server's user accounts, read from users.tsv, and
// the session keys it hands out at login, which later requests carry instead of the password.
package server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Accounts {

    /** Columns of users.tsv. */
    public static final int LOGIN = 0, PASSWORD = 1, USER_ID = 2, DEVICE_ID = 3, DOMAIN = 4, BRAND_ID = 5,
            COMPANY_ID = 6, RIGHTS = 7, RIGHTS_EXPIRE = 8;
    /** The access right the field app needs. */
    public static final String APP_RIGHT = "tasker";

    private final Map<String, String[]> users = new HashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();

    Accounts(List<String[]> rows) {
        for (String[] row : rows) {
            users.put(row[LOGIN].toLowerCase(), row);
        }
    }

    /** Null when login and password match a user whose rights hold the app's right and have not expired, else the error code. */
    public String check(String login, String password, Date now) throws ParseException {
        String[] user = users.get(login == null ? "" : login.toLowerCase());
        if (user == null || !user[PASSWORD].equals(password)) {
            return "INVALID_USERNAME_PASSWORD";
        }
        return rightsError(user, now);
    }

    /** Null when the user's rights hold the app's right and have not expired, else NO_ACCESS_RIGHTS. */
    public String rightsError(String[] user, Date now) throws ParseException {
        boolean hasRight = ("," + user[RIGHTS] + ",").contains("," + APP_RIGHT + ",");
        Date expires = new SimpleDateFormat("yyyy-MM-dd").parse(user[RIGHTS_EXPIRE]);
        return hasRight && now.before(expires) ? null : "NO_ACCESS_RIGHTS";
    }

    public String[] get(String login) {
        return users.get(login.toLowerCase());
    }

    public String openSession(String login) {
        String key = UUID.randomUUID().toString();
        sessions.put(key, login.toLowerCase());
        return key;
    }

    /** The user that holds this session key, or null. */
    public String[] bySession(String login, String key) {
        return login != null && login.toLowerCase().equals(sessions.get(key)) ? get(login) : null;
    }
}
