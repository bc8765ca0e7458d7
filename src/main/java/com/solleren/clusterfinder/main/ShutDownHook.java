package com.solleren.clusterfinder.main;

import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.data.RawDataFile;
import com.solleren.clusterfinder.database.DatabaseManager;
import com.solleren.clusterfinder.taskcontrol.impl.TaskControllerImpl;
import com.solleren.clusterfinder.taskcontrol.impl.WorkerThread;
import com.solleren.clusterfinder.utils.ErrorDialog;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Vector;

/**
 * This shutdown hook is started when the JVM shuts down
 */
class ShutDownHook extends Thread {

	// start() is overridden so the cleanup runs in the calling thread
	@Override
	public void start() {

		// Workers are interrupted first so they stop using the database before the pool closes.
		TaskControllerImpl taskControl = ((TaskControllerImpl) ClusterFinderCore
				.getTaskController());
		Vector<WorkerThread> activeThreads = taskControl.getRunningThreads();
		for (WorkerThread wt : activeThreads) {
			try {
				wt.interrupt();
			} catch (Exception e) { 
				e.printStackTrace();
			}
		}

		// Shutdown the connection pool
		try {
			// The pool closes before the engine shutdown so no pooled connections remain open
			// during it.
			DatabaseManager.shutdown();
		} catch (Exception e1) {
			System.err.println("Failed to close the database connection pool");
			e1.printStackTrace();
		}

		try {
			DriverManager.getConnection("jdbc:derby:;shutdown=true");
		} catch (SQLException se) {
			if (((se.getErrorCode() == 50000))
					&& (("XJ015".equals(se.getSQLState())))) {
				// we got the expected exception
				System.out.println("Derby shut down normally");
				// Note that for single database shutdown, the expected
				// SQL state is "08006", and the error code is 45000.
			} else {
				// if the error code or SQLState is different, we have
				// an unexpected exception (shutdown failed)
				System.err.println("Derby did not shut down normally");
			}
		}

		try {
			// The configuration is a separate file, so it can still be saved after the engine has
			// stopped.
			ClusterFinderCore.getConfiguration().saveConfiguration(
					ClusterFinderCore.getConfigfile());
			System.out.println("Configuration saved");
		} catch (Exception e) { 
			new ErrorDialog("Failed to save configuration!", e);
		} 

		try {
			// With no current project this throws, and the catch below swallows it, so it is the
			// last step.
			for (AcquisitionMethod am : ClusterFinderCore.getCurrentProject()
					.getAcquisitionMethods()) {
				for (RawDataFile dataFile : ClusterFinderCore
						.getCurrentProject().getFilesForMethod(am)) {
					// Each data file is closed individually, and the first failure stops the
					// remaining closes.
					dataFile.close();
				}
			}

		} catch (Exception e1) {

			e1.printStackTrace();

		}

	}

}
