package com.solleren.clusterfinder.taskcontrol.impl;

import com.solleren.clusterfinder.taskcontrol.Task;
import com.solleren.clusterfinder.taskcontrol.TaskStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * The tasks given to the task controller, shown as a table (description, status, progress bar).
 * Tasks stay in the queue in their final state until clear() removes them.
 */
public class TaskQueue extends AbstractTableModel {

    private static final long serialVersionUID = 1L;
    private static final String[] COLUMNS = { "Item", "Status", "% done" };

    private final List<Task> tasks = new ArrayList<Task>();
    // tasks already handed to a worker thread
    private final Set<Task> started = Collections.newSetFromMap(new IdentityHashMap<Task, Boolean>());

    synchronized void addTasks(Task[] newTasks) {
        Collections.addAll(tasks, newTasks);
    }

    /**
     * @return the next WAITING task not yet handed to a worker, marked as handed out, or null
     */
    synchronized Task nextWaitingTask() {
        for (Task t : tasks) {
            // add returns false for a task already handed out, so no task is started twice.
            if (t.getStatus() == TaskStatus.WAITING && started.add(t)) return t;
        }
        return null;
    }

    synchronized int getNumOfWaitingTasks() {
        int n = 0;
        // Tasks already handed to a worker but still WAITING are not counted.
        for (Task t : tasks) if (t.getStatus() == TaskStatus.WAITING && !started.contains(t)) n++;
        return n;
    }

    /**
     * @return true when no task is WAITING or PROCESSING
     */
    synchronized boolean allTasksFinished() {
        for (Task t : tasks) if (!t.getStatus().isFinal()) return false;
        return true;
    }

    public synchronized int getNumOfCancelledTasks() {
        int n = 0;
        for (Task t : tasks) if (t.getStatus() == TaskStatus.CANCELED) n++;
        return n;
    }

    /**
     * Removes the tasks in a final state; waiting and running tasks stay.
     */
    public void clear() {
        synchronized (this) {
            tasks.removeIf(t -> t.getStatus().isFinal());
            // The started set keeps only tasks that are still listed.
            started.retainAll(tasks);
        }
        // Called outside the lock. The repaint happens later on the event thread.
        refresh();
    }

    void refresh() {
        // fireTableDataChanged must run on the Swing event thread, and the scheduler thread calls
        // this method.
        SwingUtilities.invokeLater(this::fireTableDataChanged);
    }

    @Override
    public synchronized int getRowCount() {
        return tasks.size();
    }

    @Override
    public int getColumnCount() {
        return COLUMNS.length;
    }

    @Override
    public String getColumnName(int column) {
        return COLUMNS[column];
    }

    @Override
    public Class<?> getColumnClass(int column) {
        // The progress column returns a JProgressBar, so its class is JComponent.
        return column == 2 ? JComponent.class : String.class;
    }

    @Override
    public synchronized Object getValueAt(int row, int column) {
        // The row may be stale after clear(), so null is returned rather than an exception.
        if (row >= tasks.size()) return null;
        Task t = tasks.get(row);
        if (column == 0) return t.getTaskDescription();
        if (column == 1) return t.getStatus().toString();
        JProgressBar bar = new JProgressBar(0, 100);
        // Converts the fraction to percent: 0.374 gives 37.
        bar.setValue((int) Math.round(t.getFinishedPercentage() * 100));
        bar.setStringPainted(true);
        return bar;
    }
}
