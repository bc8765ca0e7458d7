package com.solleren.clusterfinder.taskcontrol.impl;

import com.solleren.clusterfinder.desktop.preferences.ClusterFinderPreferences;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.taskcontrol.Task;
import com.solleren.clusterfinder.taskcontrol.TaskControlListener;

import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

/**
 * Runs queued tasks in worker threads. A scheduler thread wakes when tasks are added, or every
 * 300 ms, starts waiting tasks while fewer workers run than allowed, and tells the listeners once
 * each time the controller turns idle (no task WAITING or PROCESSING and no worker alive).
 */
public class TaskControllerImpl implements Runnable {

    private final TaskQueue taskQueue = new TaskQueue();
    private final Vector<WorkerThread> runningThreads = new Vector<WorkerThread>();
    private final CopyOnWriteArrayList<TaskControlListener> listeners = new CopyOnWriteArrayList<TaskControlListener>();
    private final int numberOfThreads;
    /**
     * Set by addTasks and cleared when the idle notice is sent, so that notice goes out once per
     * busy period.
     */
    private boolean busy = false;
    /**
     * Starts at 0, so an empty queue reports nothing at start-up.
     */
    private int lastWaiting = 0;

    /**
     * The number of workers follows the numberOfThreads preference.
     */
    public TaskControllerImpl() {
        this(0);
    }

    /**
     * @param numberOfThreads fixed number of workers; 0 or less follows the numberOfThreads
     *        preference
     */
    public TaskControllerImpl(int numberOfThreads) {
        this.numberOfThreads = numberOfThreads;
        Thread scheduler = new Thread(this, "Task controller");
        // A daemon thread, so the scheduler does not keep the JVM running.
        scheduler.setDaemon(true);
        scheduler.start();
    }

    public void addTask(Task task) {
        addTasks(new Task[] { task });
    }

    public synchronized void addTasks(Task[] tasks) {
        if (tasks == null || tasks.length == 0) return;
        taskQueue.addTasks(tasks);
        busy = true;
        updateWaitingTasks();
        // Wakes the scheduler from its 300 ms wait, so new tasks start at once.
        notifyAll();
    }

    /**
     * Tells the listeners the number of waiting tasks when it has changed.
     */
    private synchronized void updateWaitingTasks() {
        final int waiting = taskQueue.getNumOfWaitingTasks();
        if (waiting == lastWaiting) return;
        lastWaiting = waiting;
        // The count is captured now. Listeners run later on the Swing event thread.
        SwingUtilities.invokeLater(() -> {
            for (TaskControlListener l : listeners) l.numberOfWaitingTasksChanged(waiting);
        });
    }

    public void addTaskControlListener(TaskControlListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeTaskControlListener(TaskControlListener listener) {
        listeners.remove(listener);
    }

    public TaskQueue getTaskQueue() {
        return taskQueue;
    }

    /**
     * @return a copy of the list of live worker threads
     */
    public Vector<WorkerThread> getRunningThreads() {
        // Dead workers are dropped before the copy is made.
        runningThreads.removeIf(w -> !w.isAlive());
        return new Vector<WorkerThread>(runningThreads);
    }

    private int maxThreads() {
        if (numberOfThreads > 0) return numberOfThreads;
        Integer n = ClusterFinderCore.getConfiguration().getPreferences()
                .getParameter(ClusterFinderPreferences.numberOfThreads).getValue();
        // A missing or non-positive preference gives one worker.
        return (n == null || n < 1) ? 1 : n;
    }

    @Override
    public void run() {
        while (true) {
            try {
                schedule();
                synchronized (this) {
                    // Waits on the monitor that addTasks notifies. The wait releases the lock.
                    wait(300);
                }
            } catch (InterruptedException e) {
                return;
            } catch (Throwable t) {
                // Any other error is printed and the loop goes on, so one failed pass does not
                // stop scheduling.
                t.printStackTrace();
            }
        }
    }

    private synchronized void schedule() {
        runningThreads.removeIf(w -> !w.isAlive());
        Task next;
        // The limit is read on every pass, so a preference change applies to the next task
        // started. For example, with 4 allowed and 3 alive, one more starts.
        while (runningThreads.size() < maxThreads() && (next = taskQueue.nextWaitingTask()) != null) {
            WorkerThread worker = new WorkerThread(next);
            runningThreads.add(worker);
            worker.start();
        }
        updateWaitingTasks();
        // Repaints the table while busy, because progress changes fire no table events.
        if (busy) taskQueue.refresh();
        // A task still PROCESSING after its worker returned keeps the controller busy until it
        // reaches a final status.
        if (busy && runningThreads.isEmpty() && taskQueue.allTasksFinished()) {
            busy = false;
            SwingUtilities.invokeLater(() -> {
                for (TaskControlListener l : listeners) l.allTasksFinished(true);
            });
        }
    }
}
