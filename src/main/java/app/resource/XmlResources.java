/*
 * Holds a single public int constant that other code reads by name.
 */
package app.resource;

public final class XmlResources {
    /**
     * Being a compile-time constant, its value is inlined into classes that reference it.
     */
    public final static int login_preferences = 2132148225;
}
