package com.mivorio.dev248677.app232196;

/** State of a playlist file or expansion task; another thread cancels it by setting CANCELLED. */
public enum TaskState {
    PENDING,
    RUNNING,
    FINISHED,
    FAILED,
    CANCELLED
}
