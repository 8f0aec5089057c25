/*
 * Switches views between VISIBLE and GONE, either at once or through fade-in and fade-out
 * animations loaded from the app's animation resources. The animated pair checks the current
 * visibility first, so a repeated call does nothing. The Context is used only to load animations;
 * the instant methods take it but never read it.
 */
package app.resource.views;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;

import com.welretix.droid.views.animation.AnimationEndListener;
import com.welretix.droid.views.animation.AnimationLoader;
import com.welretix.tms.droid.tasker.AnimResIds;

/**
 * Shows and hides views, with a fade or at once.
 */
public class ViewVisibility {

    /**
     * Fades a hidden view in; a fade-out still running ends first.
     */
    public static void showAnimated(Context context, View view) {
        // This runs before the check so that a fade still running is stopped and cannot leave the
        // view half faded.
        view.clearAnimation();
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
            view.startAnimation(new AnimationLoader(context, AnimResIds.anim_fade_in).getAnimation());
        }
    }

    /**
     * Fades a shown view out; it is gone when the fade ends.
     */
    public static void hideAnimated(Context context, final View view) {
        // A view that is already hidden or gone gets no animation, so its end listener never runs.
        if (view.getVisibility() == View.VISIBLE) {
            view.startAnimation(new AnimationLoader(context, AnimResIds.anim_fade_out, new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // GONE is set only when the fade ends, so the view keeps its place in the
                    // layout while it fades.
                    view.setVisibility(View.GONE);
                }
            }).getAnimation());
        }
    }

    public static void showView(Context context, View view) {
        view.setVisibility(View.VISIBLE);
    }

    public static void hideView(Context context, View view) {
        view.setVisibility(View.GONE);
    }

    public static void setVisibility(Context context, View view, int visibility) {
        view.setVisibility(visibility);
    }
}
