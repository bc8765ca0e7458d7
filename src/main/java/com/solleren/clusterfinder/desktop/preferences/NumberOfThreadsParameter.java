package com.solleren.clusterfinder.desktop.preferences;

import com.solleren.clusterfinder.parameters.types.IntegerParameter;

/**
 * Number of tasks run at the same time, at least 1; by default the number of processors.
 */
public class NumberOfThreadsParameter extends IntegerParameter {

    public NumberOfThreadsParameter() {
        // The default is the processor count seen when this parameter is created.
        super("Number of concurrently running tasks", "Maximum number of tasks running simultaneously",
                Runtime.getRuntime().availableProcessors());
        // Below 1, no task could run.
        minimum = 1;
    }
}
