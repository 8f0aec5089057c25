/*
 * Groups three consecutive compile-time integer constants, each naming one raw item by its field
 * name.
 */
package app.resource;

public final class RawIds {
    public static final int maps_dav_k2 = 2131820545;
    public static final int places_keep = 2131820546;
    public static final int symbol_video_640x640 = 2131820547;
}
