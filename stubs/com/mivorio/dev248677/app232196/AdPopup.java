// Stand-in for the ad service's popup that LeadBoltWebView opens beside an ad; it shows nothing.
package com.mivorio.dev248677.app232196;

import android.app.Activity;

final class AdPopup {
    AdPopup(Activity activity, LeadBoltWebView adView) {
    }

    void cancel() {
    }
}
