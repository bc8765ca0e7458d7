package com.solleren.clusterfinder.taskcontrol;

import java.util.EventObject;

/**
 * A status change of a task. The status is the one set when the event was made.
 */
public class TaskEvent extends EventObject {

    private static final long serialVersionUID = 1L;
    /**
     * Kept apart from the source, whose status may have moved on before a listener reads the
     * event.
     */
    private final TaskStatus status;

    public TaskEvent(Task source, TaskStatus status) {
        super(source);
        this.status = status;
    }

    @Override
    public Task getSource() {
        return (Task) source;
    }

    public TaskStatus getStatus() {
        return status;
    }
}
