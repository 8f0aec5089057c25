/*
 * Implements all three animation callbacks as empty, so a subclass can override only the ones it
 * needs.
 */
package com.welretix.droid.views.animation;

import android.view.animation.Animation;

/**
 * Animation listener for the end only; start and repeat are ignored.
 */
public class AnimationEndListener implements Animation.AnimationListener {

  @Override
  public void onAnimationStart(Animation animation) {
  }

  @Override
  public void onAnimationEnd(Animation animation) {
  }

  @Override
  public void onAnimationRepeat(Animation animation) {
  }
}
