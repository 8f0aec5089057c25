/*
 * Copies four activity transition anim ids from R.anim into constants: an in and an out animation,
 * each with a _back variant.
 */
package app.resource;

/**
 * Ids of the app's anim resources: one field per name the code uses, set from R.anim.
 * A field is added with its resource, in name order.
 */
public final class AnimationRes {
    public static final int activity_anim_activity_in = R.anim.activity_anim_activity_in;
    public static final int activity_anim_activity_in_back = R.anim.activity_anim_activity_in_back;
    public static final int activity_anim_activity_out = R.anim.activity_anim_activity_out;
    public static final int activity_anim_activity_out_back = R.anim.activity_anim_activity_out_back;
}
