/*
 * Builds the app's About dialog and keeps its analytics notice current. createAboutDialog inflates
 * the about layout under the AboutDialog theme and fills in the version name (from the package
 * manager, or empty if lookup fails) and the HTML developer and blurb text with working links. It
 * also hides the separator, gives the logo and banner one shared click listener, sets the
 * analytics notice from Analytics.shouldShowNotice, and logs a "Shown" event. It then wraps the
 * view in an AlertDialog with an OK button. refreshAnalyticsNotice later recomputes that notice's
 * visibility on an existing dialog.
 */
package com.mivorio.dev248677.app232196;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

/**
 * Contains static methods for creation and display of the about dialog.
 *
 *
 */
final class AboutDialogHelper {

    /**
     * Creates an instance of the about dialog.
     *
     * @param context
     * @return The created dialog.
     */
    static AlertDialog createAboutDialog(Context context) {
        // Format app title
        String title = String.format("About %s", context.getString(R.string.app_name));

        // The same themed wrapper is passed to the AlertDialog.Builder at the end, so the content
        // view and the dialog frame are styled by one theme.
        ContextThemeWrapper themeWrapper = new ContextThemeWrapper(context, R.style.AboutDialog);
        View aboutView = View.inflate(themeWrapper, R.layout.about_dialog, null);
        TextView appVersionView = (TextView) aboutView.findViewById(R.id.app_version);
        // Every lookup in this method is null-checked, so a layout without that view is skipped
        // instead of failing.
        if (appVersionView != null) {
            appVersionView.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, getVersionName(context))));
        }
        TextView appDeveloperView = (TextView) aboutView.findViewById(R.id.app_developer);
        if (appDeveloperView != null) {
            // Without LinkMovementMethod the anchors in the HTML string would be drawn but would
            // not respond to taps.
            appDeveloperView.setMovementMethod(LinkMovementMethod.getInstance());
            appDeveloperView.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by_as_link)));
            appDeveloperView.setVisibility(View.VISIBLE);
        }

        // One listener instance serves both the logo and the banner, so both react to a tap in the
        // same way.
        ViewOnClickListener viewClickListener = new ViewOnClickListener(context);

        View separator = aboutView.findViewById(R.id.about_separator);
        if (separator != null) {
            separator.setVisibility(View.GONE);
        }
        TextView aboutMivorioText = (TextView) aboutView.findViewById(R.id.about_mivorio);
        if (aboutMivorioText != null) {
            aboutMivorioText.setMovementMethod(LinkMovementMethod.getInstance());
            aboutMivorioText.setText(Html.fromHtml(context.getString(R.string.about_dialog_mivorio_blurb)));
        }

        View mivorioLogo = aboutView.findViewById(R.id.mivorio_logo);
        if (mivorioLogo != null) {
            mivorioLogo.setOnClickListener(viewClickListener);
        }

        View mivorioBanner = aboutView.findViewById(R.id.mivorio_banner);
        if (mivorioBanner != null) {
            mivorioBanner.setOnClickListener(viewClickListener);
        }

        View analyticsNotice = aboutView.findViewById(R.id.analytics_notice);
        if (analyticsNotice != null) {
            // Visibility is decided once, when the dialog is built; refreshAnalyticsNotice
            // re-evaluates it afterwards.
            analyticsNotice.setVisibility(Analytics.shouldShowNotice(context) ? View.VISIBLE : View.GONE);
        }

        // The event is logged each time a dialog is created, whether or not it is later shown.
        Analytics.trackEvent("About Dialog", "Shown", null);

        // A null listener on the positive button makes OK only dismiss the dialog.
        return new AlertDialog.Builder(themeWrapper).setTitle(title)
                .setView(aboutView)
                .setPositiveButton(android.R.string.ok, null)
                .setIcon(R.drawable.ic_launcher_icon)
                .create();
    }

    /**
     * Does nothing unless analytics is enabled, leaving the notice as it was set at creation; a
     * dialog whose content lacks the notice view is also left unchanged.
     */
    static void refreshAnalyticsNotice(Dialog dialog) {
        if (Analytics.isEnabled()) {
            View analyticsNotice = dialog.findViewById(R.id.analytics_notice);
            if (analyticsNotice != null) {
                analyticsNotice.setVisibility(Analytics.shouldShowNotice(dialog.getContext()) ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Retrieves the version name for the running app.
     *
     * @param context
     * @return The name
     */
    private static String getVersionName(Context context) {
        // Starts empty so that the formatted version string still has a value when the package
        // lookup fails.
        String versionName = "";
        try {
            PackageInfo pi = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "";
        }
        return versionName;
    }
}
