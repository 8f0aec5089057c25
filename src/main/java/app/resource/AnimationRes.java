package app.resource;

/**
 * Ids of the app's anim resources: one field per name the code uses, set from R.anim.
 * A field is added with its resource, in name order.
 */
public final class AnimationRes {
}
