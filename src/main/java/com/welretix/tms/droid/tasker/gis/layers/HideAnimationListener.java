/*
 * Runs when the side panel's slide-out ends: it clears the animating flag through the parent
 * listener, removes the panel's root view from the container, and then tells the host that layers
 * start and that this layer is added back.
 */
package com.welretix.tms.droid.tasker.gis.layers;

import android.view.animation.Animation;

class HideAnimationListener extends SideNavigationLayer.ResetAnimationListener {

    final SideNavigationLayer layer;

    HideAnimationListener(SideNavigationLayer layer) {
        layer.super();
        this.layer = layer;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        super.onAnimationEnd(animation);
        layer.container.removeView(layer.rootView);

        layer.layerHost.notifyLayersStart();
        layer.layerHost.notifyLayerAdded(layer);
    }
}
