/*
 * Reports one feature switch, isEnabled, which always returns true.
 */
package app.core.resource.util;

/**
 * Feature switches of the build.
 */
public class Flags {

    /**
     * Taps on plots open their info; on in this build.
     */
    public static boolean isEnabled() {
        return true;
    }
}
