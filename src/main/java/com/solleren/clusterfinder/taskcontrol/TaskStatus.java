package com.solleren.clusterfinder.taskcontrol;

/**
 * Life cycle of a task. A new task is WAITING; FINISHED, CANCELED and ERROR are final.
 */
public enum TaskStatus {
    /**
     * The controller counts the queue as idle only when every task is in one of the last three
     * states.
     */
    WAITING, PROCESSING, FINISHED, CANCELED, ERROR;

    /**
     * True for FINISHED, CANCELED and ERROR.
     */
    public boolean isFinal() {
        return this == FINISHED || this == CANCELED || this == ERROR;
    }
}
