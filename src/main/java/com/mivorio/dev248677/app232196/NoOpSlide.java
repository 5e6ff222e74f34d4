/*
 * Implements the banner-view contract with inert answers: zero ids, disabled, no inflated view,
 * and false from every show or inflate callback.
 */
package com.mivorio.dev248677.app232196;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class NoOpSlide extends AbstractBannerView {

  @Override
  protected int getLayoutId() {
    // Zero is not a valid resource id, so there is no layout to inflate.
    return 0;
  }

  @Override
  protected int getStubId() {
		return 0;
	}

  @Override
  protected boolean isEnabled() {
    return false;
  }

  @Override
  protected boolean onInflated(View parent) {
    return false;
  }

  @Override
  public boolean showInStub(Activity activity) {
    return false;
  }

  @Override
  public View inflateView(LayoutInflater layoutInflater) {
    // Callers of inflateView must cope with a null view here.
    return null;
  }

  @Override
  public boolean showAnimated(Activity activity, ViewGroup bannerPlaceholder, SlideDirection slideDirection) {
    // Returns false for every direction, NONE included.
    return false;
  }
}
