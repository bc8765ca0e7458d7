package com.solleren.clusterfinder.taskcontrol.impl;

import com.solleren.clusterfinder.desktop.main.ClusterFinderDesktop;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.taskcontrol.AbstractTask;
import com.solleren.clusterfinder.taskcontrol.Task;
import com.solleren.clusterfinder.taskcontrol.TaskStatus;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs one task. A task that returns still PROCESSING is finished later by its own listeners, so
 * the status is only forced for a task that never reported (WAITING) or threw. Errors are reported
 * after run() returns, because tasks set their error message after setting ERROR.
 */
public class WorkerThread extends Thread {

    private static final Logger logger = Logger.getLogger(WorkerThread.class.getName());
    private final Task task;

    public WorkerThread(Task task) {
        super("Task worker");
        setDaemon(true);
        this.task = task;
    }

    @Override
    public void run() {
        String thrown = null;
        try {
            task.run();
        } catch (Throwable t) {
            logger.log(Level.SEVERE, "Unhandled error in task " + task.getTaskDescription(), t);
            thrown = t.toString();
            // A task that is not an AbstractTask keeps whatever status it had.
            if (task instanceof AbstractTask) ((AbstractTask) task).setStatus(TaskStatus.ERROR);
        }
        // A task that returned without ever setting a status counts as done.
        if (task.getStatus() == TaskStatus.WAITING && task instanceof AbstractTask) {
            ((AbstractTask) task).setStatus(TaskStatus.FINISHED);
        }
        if (task.getStatus() != TaskStatus.ERROR) return;
        // The task's own message is used before the exception text.
        String message = task.getErrorMessage() != null ? task.getErrorMessage() : thrown;
        // A null message means the task showed its own error dialog.
        if (message == null) {
            logger.warning("Task ended with an error: " + task.getTaskDescription());
            return;
        }
        message = "Error of task " + task.getTaskDescription() + ": " + message;
        logger.severe(message);
        ClusterFinderDesktop desktop = ClusterFinderCore.getDesktop();
        // With no desktop the message is only logged.
        if (desktop != null) desktop.displayErrorMessage(message);
    }
}
