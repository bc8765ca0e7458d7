/*
 * Clears one database library as a background task: run sets PROCESSING, asks DatabaseUtils to
 * clear the library by its id, and ends FINISHED, or shows an error dialog naming the library and
 * ends ERROR.
 */
package com.solleren.clusterfinder.modules.msdblib;

import com.solleren.clusterfinder.data.DatabaseLibrary;
import com.solleren.clusterfinder.taskcontrol.AbstractTask;
import com.solleren.clusterfinder.taskcontrol.TaskStatus;
import com.solleren.clusterfinder.utils.DatabaseUtils;
import com.solleren.clusterfinder.utils.ErrorDialog;

public class ClearLibraryTask extends AbstractTask {
    
    private DatabaseLibrary library;
    
    /**
     * Constructor for the library clearing task
     * @param library
     */
    public ClearLibraryTask(DatabaseLibrary library) {
        this.library = library;
    }
    
    @Override
    public String getTaskDescription() {
        return "Clearing " + this.library.getLibraryName() + " library";
    }

    @Override
    public double getFinishedPercentage() {
        // The clear is a single call with no steps to count, so progress always reads 0.2.
        return 0.2;
    }

    @Override
    public void run() {
        
        this.setStatus(TaskStatus.PROCESSING);
        
        try {
            DatabaseUtils.clearLibrary(this.library.getLibraryId());
            this.setStatus(TaskStatus.FINISHED);
        } catch (Exception e) {
            new ErrorDialog("Failed to clear " + this.library.getLibraryName() + " library!", e);
            this.setStatus(TaskStatus.ERROR);
        }
        
    }

}
