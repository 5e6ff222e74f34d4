// Stand-in for the ad service's WebViewClient that LeadBoltWebView installs; it keeps WebView's default handling.
package com.mivorio.dev248677.app232196;

import android.webkit.WebViewClient;

final class AdWebViewClient extends WebViewClient {
    AdWebViewClient(LeadBoltWebView adView) {
    }
}
