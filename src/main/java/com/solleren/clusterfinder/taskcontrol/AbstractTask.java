package com.solleren.clusterfinder.taskcontrol;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of all tasks: holds the status, the error message and the listeners. Listeners are called
 * synchronously by setStatus, so a listener that queues follow-up tasks does so before the
 * controller can see the queue idle.
 */
public abstract class AbstractTask implements Task {

    private volatile TaskStatus status = TaskStatus.WAITING;
    protected String errorMessage;
    private final List<TaskListener> listeners = new CopyOnWriteArrayList<TaskListener>();

    /**
     * Stores the status and tells every listener. Setting the current status again does nothing,
     * and a cancelled task keeps CANCELED, so a task that stops after cancel() is not reported
     * twice.
     */
    public final void setStatus(TaskStatus newStatus) {
        // The check and the write share the lock, so two threads cannot both move a task out of
        // the same status. Listeners are called after the lock is released.
        synchronized (this) {
            if (status == TaskStatus.CANCELED || status == newStatus) return;
            status = newStatus;
        }
        TaskEvent event = new TaskEvent(this, newStatus);
        // Iterates a snapshot, so a listener may add listeners during the loop without a
        // ConcurrentModificationException.
        for (TaskListener listener : listeners) {
            listener.statusChanged(event);
        }
    }

    @Override
    public TaskStatus getStatus() {
        return status;
    }

    public boolean isCanceled() {
        return status == TaskStatus.CANCELED;
    }

    @Override
    public void cancel() {
        // Only a task that is not yet final is cancelled. FINISHED and ERROR are left as they are.
        if (status == TaskStatus.WAITING || status == TaskStatus.PROCESSING) setStatus(TaskStatus.CANCELED);
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public Object[] getCreatedObjects() {
        return null;
    }

    @Override
    public void addTaskListener(TaskListener listener) {
        listeners.add(listener);
    }
}
