package app.session;

/**
 * The signed-in user's context and the services that depend on it (BaseApplication.getServices).
 */
public interface ComponentHost
{
    boolean hasUser();

    String getUserName();

    String getUserPassword();

    /**
     * Forgets the user and stops what runs for it (logout).
     */
    void release();
}
