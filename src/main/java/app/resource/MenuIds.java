/*
 * Holds one compile-time integer constant naming a menu; the final class only groups it.
 */
package app.resource;

public final class MenuIds {
    public static final int log_list_menu = 2131623942;
}
