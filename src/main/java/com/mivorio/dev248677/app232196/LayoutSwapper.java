/*
 * Puts a freshly inflated layout in place of an existing view, at the same child index within the
 * same parent. It returns the new view, or null when no view or inflater is available.
 */
package com.mivorio.dev248677.app232196;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class LayoutSwapper {

  /**
   * Replaces the given view in its parent with a newly inflated layout at the same position.
   */
  public static View swapLayout(View currentView, int layoutId) {
    if (currentView == null) {
      return null;
    }

    final LayoutInflater inflater = (LayoutInflater) currentView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    if (inflater == null) {
      return null;
    }

    final ViewGroup parentView = (ViewGroup) currentView.getParent();
    // The index is read before removal, so the new view takes the old view's slot.
    final int index = parentView.indexOfChild(currentView);

    parentView.removeView(currentView);

    // Passing the parent with attachToRoot false lets the layout get layout params from the parent
    // without being added twice. The addView call below then inserts it at the saved index.
    final View newView = inflater.inflate(layoutId, parentView, false);
    parentView.addView(newView, index);

    return newView;
  }

}
