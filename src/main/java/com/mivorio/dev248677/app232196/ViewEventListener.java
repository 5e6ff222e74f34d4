/*
 * Callback for a clicked view and for a dismissal, which carries no arguments.
 */
package com.mivorio.dev248677.app232196;

import android.view.View;

public interface ViewEventListener {

    void onViewClicked(View view);
    void onDismissed();

}
