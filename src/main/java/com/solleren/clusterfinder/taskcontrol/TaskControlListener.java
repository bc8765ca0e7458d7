package com.solleren.clusterfinder.taskcontrol;

/**
 * Told by the task controller, on the Swing event thread, when the number of waiting tasks changes
 * and when the queue becomes idle.
 */
public interface TaskControlListener {

    /**
     * Only changed counts arrive, so the same number is never sent twice in a row.
     */
    public void numberOfWaitingTasksChanged(int numOfTasks);

    /**
     * Called once each time the controller goes from busy to idle, with true.
     */
    public void allTasksFinished(boolean allFinished);
}
