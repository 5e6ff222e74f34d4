package com.mivorio.dev248677.app232196;

/**
 * TrackInfoTask represents a generic asynchronous task.
 */
public interface TrackInfoTask {

    /**
     * Attempts to cancel execution of this task.
     */
    boolean cancel(boolean mayInterruptIfRunning);
}
