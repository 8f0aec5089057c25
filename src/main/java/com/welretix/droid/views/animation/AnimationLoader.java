/*
 * Loads a view animation from an anim resource id once, in the constructor, optionally attaches an
 * AnimationEndListener to it, and returns that same instance from getAnimation.
 */
package com.welretix.droid.views.animation;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class AnimationLoader {

  private Animation animation;

  public AnimationLoader(Context context, int animResId) {
    this(context, animResId, null);
  }

  public AnimationLoader(Context context, int animResId, AnimationEndListener listener) {
    animation = AnimationUtils.loadAnimation(context, animResId);
    // The two-argument constructor passes null here, which leaves the loaded animation with no
    // listener set.
    if (listener != null) {
      animation.setAnimationListener(listener);
    }
  }

  public Animation getAnimation() {
    return animation;
  }
}
