package com.mivorio.dev248677.app232196;

import android.os.Handler;

/**
 * RepeatingTask schedules a task to be run periodically through a Handler.
 * Use the start and stop methods to manage the execution of the task.
 */
public final class RepeatingTask {
    /**
     * Default gap between runs, in milliseconds, applied both before the first run and between
     * later runs.
     */
    int intervalMillis = 500;
    Runnable task;
    Runnable tick;
    Handler handler;
    boolean scheduled;

    /**
     * Constructs a new repeating task.
     *
     * @param taskToRepeat The task to run repeatedly
     */
    public RepeatingTask(Runnable taskToRepeat) {
        if (taskToRepeat != null) {
            this.task = taskToRepeat;
            // A single tick instance is reused, so removeCallbacks in stop can find it.
            this.tick = new RepeatingTick(this);
        }
        // Handler bound to the creating thread's looper
        this.handler = new Handler();
    }

    public final void start() {
        // The flag keeps repeated start calls from posting more than one chain of ticks.
        if (!this.scheduled) {
            this.handler.postDelayed(this.tick, intervalMillis);
            this.scheduled = true;
        }
    }

    public final void stop() {
        // Removing the pending tick ends the chain. A later start posts a fresh one.
        this.handler.removeCallbacks(this.tick);
        this.scheduled = false;
    }
}
