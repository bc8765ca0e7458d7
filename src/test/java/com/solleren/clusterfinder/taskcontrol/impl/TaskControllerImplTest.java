/*
 * Runs one task through a task controller and records every status change the task reports to its
 * listener. runAll blocks on a latch that the controller's allTasksFinished callback releases, and
 * fails if that takes more than five seconds. So the recorded statuses and the task's final state
 * are read only after the controller has reported it is idle. The recording list is copy-on-write
 * because status events may arrive on a thread other than the test's.
 */
package com.solleren.clusterfinder.taskcontrol.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solleren.clusterfinder.taskcontrol.AbstractTask;
import com.solleren.clusterfinder.taskcontrol.TaskControlListener;
import com.solleren.clusterfinder.taskcontrol.TaskStatus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class TaskControllerImplTest {

    /** Like the program's tasks: PROCESSING, then FINISHED, or ERROR with the message set after. */
    static class SampleTask extends AbstractTask {
        final String error;
        SampleTask(String error) { this.error = error; }
        public String getTaskDescription() { return "sample"; }
        public double getFinishedPercentage() { return 0; }
        public void run() {
            setStatus(TaskStatus.PROCESSING);
            if (error == null) { setStatus(TaskStatus.FINISHED); return; }
            setStatus(TaskStatus.ERROR);
            // The message is set after the ERROR status, so the status event carries no message
            // yet; the test reads it from the task once the controller is idle.
            errorMessage = error;
        }
    }

    private static List<TaskStatus> runAll(SampleTask task) throws InterruptedException {
        TaskControllerImpl controller = new TaskControllerImpl(1);
        CountDownLatch idle = new CountDownLatch(1);
        controller.addTaskControlListener(new TaskControlListener() {
            public void numberOfWaitingTasksChanged(int n) { }
            public void allTasksFinished(boolean all) { idle.countDown(); }
        });
        List<TaskStatus> heard = new CopyOnWriteArrayList<>();
        task.addTaskListener(e -> heard.add(e.getStatus()));
        controller.addTask(task);
        assertTrue(idle.await(5, TimeUnit.SECONDS));
        return heard;
    }

    @Test
    void taskReachesFinishedAndEachStatusIsHeardOnce() throws Exception {
        SampleTask task = new SampleTask(null);
        // The expected list has exactly two entries, so a repeated PROCESSING or FINISHED event
        // would fail the test.
        assertEquals(List.of(TaskStatus.PROCESSING, TaskStatus.FINISHED), runAll(task));
        assertEquals(TaskStatus.FINISHED, task.getStatus());
    }

    @Test
    void failingTaskEndsInErrorWithItsMessage() throws Exception {
        SampleTask task = new SampleTask("disk full");
        runAll(task);
        assertEquals(TaskStatus.ERROR, task.getStatus());
        assertEquals("disk full", task.getErrorMessage());
    }
}
