package com.mivorio.dev248677.app232196;

/**
 * CancellableTask represents a task that can be cancelled.
 */
public interface CancellableTask extends TrackInfoTask {

}
