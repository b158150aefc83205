package com.lanmetra.util;

/**
 * Interface for notifying completion or failure of an asynchronous task.
 */
public interface AsyncDelegate
{
// ======= Methods
    void onTaskCompleted(String task, Object result);
    /**
     * A failure carries only the task name, with no exception.
     */
    void onTaskFailed   (String task);
}
