/*
 * Base for banners that subclasses describe through a layout id, a stub id, an enabled flag and an
 * onInflated hook. showInStub inflates the banner into a ViewStub, but only on large screens, and
 * collapses the stub when nothing usable was inflated. showAnimated inflates a standalone view
 * through inflateView and adds it to a container. On small screens it also queues a slide-out
 * animation that starts 20 seconds later. Both paths rely on isEnabled and onInflated, and a
 * ViewEventListener in callback receives views passed to notifyViewReady.
 */
package com.mivorio.dev248677.app232196;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public abstract class AbstractBannerView {
    boolean visible = false;
    ViewEventListener callback;

    /**
     * Returns null when the banner is disabled, the inflater is null or inflation yields nothing;
     * onInflated's result is ignored here, unlike in showInStub.
     */
    public View inflateView(LayoutInflater inflater) {
        View bannerView = null;
        int bannerLayoutId = getLayoutId();
        if (isEnabled() && inflater != null) {
            bannerView = inflater.inflate(bannerLayoutId, null);
            if (bannerView != null) {
                onInflated(bannerView);
            }
        }
        return bannerView;
    }

    protected abstract boolean isEnabled();

    /**
     * Returns true only if the banner is enabled, the stub exists, the screen is large and
     * onInflated accepts the view.
     */
    public boolean showInStub(Activity activity) {
        boolean inflated = false;
        // Inflate banner on large screens only
        if (isEnabled() && activity != null) {
            ViewStub bannerStub = (ViewStub) activity.findViewById(getStubId());
            if (activity != null && bannerStub != null) {
                if (ScreenSize.isLargeScreen(activity)) {
                    // Converts 50 dp to pixels with rounding: at density 1.5, 50 * 1.5 + 0.5 =
                    // 75.5, which truncates to 75 px; at density 2.0 it gives 100 px.
                    int minHeight = (int) (50 * (activity != null ?
                        activity.getResources().getDisplayMetrics().density : 1F) + 0.5F);
                    bannerStub.setLayoutResource(getLayoutId());
                    // NO_ID lets the inflated view keep the id declared in its own layout instead
                    // of taking one from the stub.
                    bannerStub.setInflatedId(View.NO_ID);
                    View adView = bannerStub.inflate();
                    if (adView != null) {
                        if (minHeight > 0) {
                            adView.setMinimumHeight(minHeight);
                        }
                        inflated = onInflated(adView);
                    }
                }
                // Also reached on small screens and when onInflated rejects the view, so the stub
                // is removed from layout instead of leaving an empty slot.
                if (!inflated) {
                    bannerStub.setVisibility(View.GONE);
                }
            }
        }
        return inflated;
    }

    /**
     * Returns true as soon as the view is added to the container, whether or not an animation is
     * queued; any direction other than UP or DOWN attaches the view without animation.
     */
    public boolean showAnimated(Activity activity, ViewGroup container, SlideDirection direction) {
        boolean attached = false;
        if (activity != null && container != null) {
            View bannerView = inflateView(activity.getLayoutInflater());
            if (bannerView != null) {
                attached = true;
                container.addView(bannerView);
                switch (direction) {

                    case UP:
                        if (SmallScreen.isSmallScreen(activity)) {
                            showSliderUp(bannerView);
                        }
                        break;

                    case DOWN:
                        if (SmallScreen.isSmallScreen(activity)) {
                            showSliderDown(bannerView);
                        }
                        break;
                }
            }
        }

        return attached;
    }

    /**
     * Slides the banner down by its own full height (0 to 1.0 relative to itself) over 500 ms,
     * starting 20 s after attachment; new Handler() binds to the calling thread's Looper, so this
     * must run on a thread that has one, such as the UI thread.
     */
    private void showSliderDown(View bannerView) {
        Handler handler = new Handler();
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 1.0F);
        animation.setDuration(500);
        animation.setInterpolator(new AccelerateInterpolator(1.0F));
        animation.setAnimationListener(new ViewAnimationListener(bannerView));
        handler.postDelayed(new AnimationStarter(bannerView, animation), 20000);
    }

    /**
     * Mirror of showSliderDown, ending at -1.0 so the banner leaves upward by its own height.
     */
    private void showSliderUp(View bannerView) {
        Handler handler = new Handler();
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, -1.0F);
        animation.setDuration(500);
        animation.setInterpolator(new AccelerateInterpolator(1.0F));
        animation.setAnimationListener(new ViewAnimationListener(bannerView));
        handler.postDelayed(new AnimationStarter(bannerView, animation), 20000);
    }

    /**
     * Returns whether the inflated view is usable; showInStub uses the result to decide whether to
     * keep the stub's space.
     */
    protected abstract boolean onInflated(View view);
    protected abstract int getLayoutId();
    protected abstract int getStubId();
    protected void onAttached(Activity activity) {
    }

    /**
     * Hands the view to the callback's onViewClicked, and does nothing when no callback is set.
     */
    protected final void notifyViewReady(View view) {
        if (this.callback != null) {
            this.callback.onViewClicked(view);
        }
    }

    public final ViewEventListener getCallback() {
        return callback;
    }
}
