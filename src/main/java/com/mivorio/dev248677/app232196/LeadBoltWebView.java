/*
 * A WebView that shows an ad by loading an HTML page whose script tag fetches the ad for the
 * stored section id, paired with an AdPopup that it holds weakly. setSectionId must be called
 * before loadAd, because the id is concatenated into the page at load time. The view is configured
 * in onFinishInflate, so that setup happens only when it is inflated from a layout. The popup is
 * created after loadAd, recreated when window focus returns, and cancelled and dropped when focus
 * is lost.
 */
package com.mivorio.dev248677.app232196;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.ref.WeakReference;

class LeadBoltWebView extends WebView {

    /**
     * Weak, so the view does not keep its listener alive.
     */
    WeakReference<ViewEventListener> listener;
    private WeakReference<AdPopup> adPopupRef;
    private String sectionId;
    private boolean loaded = false;

    public LeadBoltWebView(Context context) {
        super(context);
    }

    public LeadBoltWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Create the ad popup if needed
    private void ensureAdPopup() {
        // Builds a popup when a load has happened and none exists, or when GC has cleared the old
        // one; before loadAd nothing is made. The view's context must be an Activity, or the cast
        // throws.
        if ((loaded && adPopupRef == null) || (adPopupRef != null && adPopupRef.get() == null)) {
            Activity activity = (Activity) getContext();
            AdPopup adPopup = new AdPopup(activity, this);
            adPopupRef = new WeakReference<AdPopup>(adPopup);
        }
    }

    public final void loadAd() {
        // A null sectionId becomes the literal text "null" in the script URL.
        this.loadData("<html><meta name=\"viewport\" content=\"user-scalable=no, width=device-width\" />\r\n<body style='margin:0;padding:0;'>\r\n<script type=\"text/javascript\" src=\"http://ad.leadboltads.net/show_app_ad.js?section_id=" + sectionId + "\"></script>\r\n</body></html>", "text/html", "utf-8");
        loaded = true;
        ensureAdPopup();
    }

    final void setListener(ViewEventListener listener) {
        this.listener = new WeakReference<ViewEventListener>(listener);
    }

    final void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    @Override
    protected void onFinishInflate() {
        this.setWebChromeClient(new WebChromeClient());
        this.setWebViewClient(new AdWebViewClient(this));
        WebSettings settings = getSettings();

        if (settings != null) {
            settings.setJavaScriptEnabled(true);
            settings.setBuiltInZoomControls(false);
            settings.setSupportZoom(false);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setLightTouchEnabled(true);
            settings.setDomStorageEnabled(true);
            // API level 7 and below only offer setPluginsEnabled; later levels set the plugin
            // state instead.
            if (Build.VERSION.SDK_INT <= 7) {
                settings.setPluginsEnabled(true);
            } else {
                settings.setPluginState(WebSettings.PluginState.ON);
            }
        }
        this.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        if (hasWindowFocus) {
            ensureAdPopup();
        } else if (adPopupRef != null) {
            AdPopup adPopup = adPopupRef.get();
            if (adPopup != null) {
                adPopup.cancel();
            }
            // Clearing the reference lets ensureAdPopup build a fresh popup when focus returns.
            adPopupRef = null;
        }
    }
}
