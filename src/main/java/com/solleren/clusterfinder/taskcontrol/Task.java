package com.solleren.clusterfinder.taskcontrol;

/**
 * A unit of work run by the task controller in a worker thread.
 */
public interface Task extends Runnable {

    /**
     * Shown in the Item column of the queue table and in the worker's error messages.
     */
    public String getTaskDescription();

    /**
     * @return progress as a fraction from 0 to 1
     */
    public double getFinishedPercentage();

    public TaskStatus getStatus();

    /**
     * @return the error message of a task that ended in ERROR, or null
     */
    public String getErrorMessage();

    public void cancel();

    /**
     * @return the objects created by the task, or null
     */
    public Object[] getCreatedObjects();

    /**
     * Listeners are told on the thread that sets the status.
     */
    public void addTaskListener(TaskListener listener);
}
