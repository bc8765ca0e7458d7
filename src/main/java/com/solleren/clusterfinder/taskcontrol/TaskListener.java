package com.solleren.clusterfinder.taskcontrol;

/**
 * Told about every status change of a task, on the thread that changes the status.
 */
public interface TaskListener {

    /**
     * Called outside the task's lock, so it may read or set the status.
     */
    public void statusChanged(TaskEvent e);
}
