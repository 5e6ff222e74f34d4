package com.mivorio.dev248677.app232196;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * A thumbnail wanted by an image view for a row; delivered on the UI thread if the view still shows that row.
 */
public class ImageRequest {
    private final ImageView imageView;
    private final int index;

    public ImageRequest(ImageView imageView, int index) {
        this.imageView = imageView;
        this.index = index;
    }

    void deliver(final Drawable drawable) {
        imageView.post(new Runnable() {
            @Override
            public void run() {
                if (Integer.valueOf(index).equals(imageView.getTag())) {
                    imageView.setImageDrawable(drawable);
                    imageView.setTag(null);
                }
            }
        });
    }
}
