package com.mivorio.dev248677.app232196;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holder caching the widgets of a row.
 */
final class DashboardViewHolder {
    /**
     * Row widgets are cached in the view's tag so getView can skip repeated findViewById lookups.
     */
    TextView titleView = null;
    TextView subtitleView = null;
    ImageView thumbnailView = null;
    int index = 0;
}
