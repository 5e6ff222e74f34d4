package com.mivorio.dev248677.app232196;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the developer's web page when the About dialog's logo or banner is tapped.
 */
final class ViewOnClickListener implements View.OnClickListener {
    private final Context context;

    ViewOnClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.developer_page_url))));
    }
}
