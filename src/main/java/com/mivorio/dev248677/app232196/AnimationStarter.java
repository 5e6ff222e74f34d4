package com.mivorio.dev248677.app232196;

import android.view.View;
import android.view.animation.Animation;

/**
 * Starts an animation on a view; posted with a delay by AbstractBannerView.
 */
final class AnimationStarter implements Runnable {
    private final View view;
    private final Animation animation;

    AnimationStarter(View view, Animation animation) {
        this.view = view;
        this.animation = animation;
    }

    @Override
    public void run() {
        view.startAnimation(animation);
    }
}
