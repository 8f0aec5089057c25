/*
 * Models a login user whose fields are all read from the inherited values map by fixed keys.
 */
package platform.api.data.entity;

/** The user the server sends at login (the "user" object); toString is what the app stores of it. */
public class User extends JsonField {

    public User() {
        // Setting the tag means toString writes "tag":"user" before the values.
        tag = "user";
    }

    public void setLogin(String login) {
        put("login", login);
    }

    public String getLogin() {
        return getString("login");
    }

    public String getDomain() {
        return getString("domain");
    }

    public String getUserId() {
        return getString("userId");
    }

    public String getDeviceId() {
        return getString("deviceId");
    }

    /** The id of the customer brand the user works for, or null. */
    public Long getBrandId() {
        Object value = values.get("brandId");
        // Only a Number counts, so a string "12" gives null.
        return value instanceof Number ? ((Number) value).longValue() : null;
    }

    /** The id of the account (company) the user works in, or -1. */
    public long getId() {
        Object value = values.get("companyId");
        // The value is read from the companyId key; a missing or non-numeric value gives -1.
        return value instanceof Number ? ((Number) value).longValue() : -1;
    }
}
