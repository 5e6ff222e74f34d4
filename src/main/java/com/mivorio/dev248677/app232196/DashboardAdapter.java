package com.mivorio.dev248677.app232196;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Dashboard button grid adapter.
 */
public final class DashboardAdapter extends BaseAdapter {
    private final Context context;
    protected final LayoutInflater inflater;
    protected int layoutId;
    protected int thumbnailId;
    protected int titleId;
    protected int subtitleId;
    private String[] titles;
    private String[] subtitles;
    private TypedArray iconArray;
    private int secondaryColor;
    private ImageLoader imageLoader = null;
    private Bitmap placeholder = null;

    /**
     * Constructor.
     */
    public DashboardAdapter(Context context) {
        // Retain the context.
        this.context = context;

        // Get the layout inflater service.
        this.inflater = LayoutInflater.from(context);

        // Set the default view parameters.
        this.layoutId = R.layout.mivorio_dashboard_buttongrid_row;
        this.thumbnailId = R.id.dashboard_thumbnail;
        this.titleId = R.id.dashboard_title;
        this.subtitleId = R.id.dashboard_subtitle;

        // Titles, subtitles and the image loader are set only when resources are available.
        Resources resources = context.getResources();
        if (resources != null) {
            // Retrieve the activity titles.
            this.titles = resources.getStringArray(R.array.activity_titles);

            // Retrieve the activity subtitles.
            this.subtitles = resources.getStringArray(R.array.activity_subtitles);

            this.imageLoader = new ImageLoader(new ImageCacheStore(context), this.context);

            // If the color resource is missing, the fixed fallback color below is used.
            try {
                this.secondaryColor = resources.getColor(R.color.secondary_color);

                // Returning here skips the fallback assignment.
                return;
            } catch (Resources.NotFoundException e) {
            }
        }
        // Fallback used when resources are null or the color lookup throws.
        this.secondaryColor = -16743231;
    }

    /**
     * Cleans up resources.
     */
    public final void release() {
        // Clean up the typed array.
        if (this.iconArray != null) {
            // The icon array is recycled only if it was ever assigned.
            this.iconArray.recycle();
        }
        if (this.imageLoader != null) {
            this.imageLoader.shutdown();
        }
    }

    /**
     * Refreshes the resources used by the image loader.
     *
     * @param context The context for a form that uses the adapter
     */
    public final void refreshResources(Context context) {
        if (context != null && this.imageLoader != null) {
            Resources resources = context.getResources();
            if (resources != null) {
                this.imageLoader.updateResources(resources);
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public final int getCount() {
        // The row count follows the titles array. The subtitles array must have at least as many
        // entries, or getView fails for later rows.
        return this.titles.length;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public final Object getItem(int position) {
        // No item objects are exposed. Rows are identified by position alone.
        return null;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public final long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public final View getView(int position, View v, ViewGroup parent) {
        DashboardViewHolder holder = null; // The view holder for the view.
        View drawView = v; // The view to draw.

        // See if the view exists.
        if (drawView == null) {
            // Inflate a new view.
            drawView = this.inflater.inflate(this.layoutId, parent, false);

            // Make sure the view was inflated.
            if (drawView != null) {
                // Create the holder.
                holder = new DashboardViewHolder();

                // Cache references to the titleView and subtitleView within holder.
                holder.titleView = (TextView) drawView.findViewById(this.titleId);
                holder.subtitleView = (TextView) drawView.findViewById(this.subtitleId);

                holder.thumbnailView = (ImageView) drawView.findViewById(this.thumbnailId);

                // Attach the holder to the view.
                drawView.setTag(holder);
            }
        }

        // Get the holder for the view.
        if (drawView != null) {
            // Both new and recycled views take the holder from their tag here.
            holder = (DashboardViewHolder) drawView.getTag();
        }

        if (holder == null) {
            // A view without a holder is returned as it is, with no binding.
            return drawView;
        }

        if (holder.thumbnailView != null) {
            ImageRequest req = new ImageRequest(holder.thumbnailView, position);

            // The tag records the position this thumbnail was requested for. It is cleared once a
            // cached image is set.
            holder.thumbnailView.setTag(position);

            // Use the cached thumbnail, or queue it for loading
            Drawable drawable = null;

            // The image is taken from the cache only when the cache holds this position. Otherwise
            // it is queued for loading.
            if (this.imageLoader.cache.contains(position)) {
                drawable = this.imageLoader.cache.get(position);
            }

            if (drawable == null) {
                ImageLoadTask thisTask = new ImageLoadTask(this.imageLoader);
                thisTask.index = position;
                thisTask.request = req;
                this.imageLoader.pendingTasks.add(thisTask);
                // A Java thread can be started only once, so a finished worker thread is replaced
                // by a new thread running the same worker.
                if (this.imageLoader.workerThread.getState() == Thread.State.NEW) {
                    this.imageLoader.workerThread.start();
                } else if (this.imageLoader.workerThread.getState() == Thread.State.TERMINATED) {
                    this.imageLoader.workerThread = new Thread(this.imageLoader.worker);
                    this.imageLoader.workerThread.start();
                }
            }
            if (drawable != null) {
                holder.thumbnailView.setImageDrawable(drawable);
                holder.thumbnailView.setTag(null);

            } else {
                // Clearing the image keeps a recycled row from showing another row's thumbnail
                // while its own is loading.
                holder.thumbnailView.setImageBitmap(null);
            }
        }

        // Subtitle
        if (holder.subtitleView != null) {
            String subTitle = this.subtitles[position];

            holder.subtitleView.setText(subTitle);

            // An empty subtitle hides the view completely, so it takes no space in the row.
            if (subTitle.equals("")) {
                holder.subtitleView.setVisibility(View.GONE);
            } else {
                holder.subtitleView.setVisibility(View.VISIBLE);
            }
        }

        // Title
        if (holder.titleView != null) {
            holder.titleView.setText(this.titles[position]);
        }

        return drawView;
    }

    @Override
    public final boolean hasStableIds() {
        // Ids stay stable only while the title list keeps its order, because ids are positions.
        return true;
    }
}
