package com.mivorio.dev248677.app232196;

import android.content.Context;
import android.content.res.Resources;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Loads the dashboard thumbnails on a worker thread.
 */
public class ImageLoader {
    final ImageCacheStore cache;
    final LinkedBlockingQueue<ImageLoadTask> pendingTasks = new LinkedBlockingQueue<ImageLoadTask>();
    volatile Resources resources;
    final Runnable worker = new Runnable() {
        @Override
        public void run() {
            try {
                // The worker lingers a moment once the queue is empty, so that rows queued meanwhile are not missed.
                ImageLoadTask task;
                while ((task = pendingTasks.poll(1, TimeUnit.SECONDS)) != null) {
                    task.run();
                }
            } catch (InterruptedException e) {
                // shut down
            }
        }
    };
    Thread workerThread = new Thread(worker);

    public ImageLoader(ImageCacheStore cache, Context context) {
        this.cache = cache;
        this.resources = context.getResources();
    }

    public void shutdown() {
        pendingTasks.clear();
        workerThread.interrupt();
    }

    public void updateResources(Resources resources) {
        this.resources = resources;
        cache.clear();
    }
}
