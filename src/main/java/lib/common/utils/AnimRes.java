/*
 * Exposes R.anim ids as constants of this class under the same names.
 */
package lib.common.utils;

import com.welretix.tms.droid.tasker.R;

/**
 * Ids of the app's anim resources: one field per name the code uses, set from R.anim.
 * A field is added with its resource, in name order.
 */
public final class AnimRes {
    public static final int anim_fade_in = R.anim.anim_fade_in;
}
