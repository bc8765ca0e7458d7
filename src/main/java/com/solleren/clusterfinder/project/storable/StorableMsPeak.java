/*
 * Turns an MsPeak into a minimal stored form: the data file id, the peak status, and a copy of
 * each scan's m/z and intensity keyed by scan number.
 */
package com.solleren.clusterfinder.project.storable;

import com.solleren.clusterfinder.data.DataPoint;
import com.solleren.clusterfinder.data.PeakStatus;
import com.solleren.clusterfinder.data.impl.MsPeak;
import com.solleren.clusterfinder.data.impl.SimpleDataPoint;

import java.util.Map;
import java.util.TreeMap;

public class StorableMsPeak {

    /**
     * The DETECTED default only lasts in the private constructor. The public constructor
     * overwrites it with the parent peak's status.
     */
    private PeakStatus status = PeakStatus.DETECTED;
    private String datFileId;
    private Map<Integer, DataPoint> scanPointMap;

    private StorableMsPeak() {
    }
    
    public StorableMsPeak(MsPeak parentPeak) {
        this.datFileId = parentPeak.getDatFileId();
        this.status = parentPeak.getPeakStatus();
        // A TreeMap keeps the scan numbers in ascending order whatever order getScanNumbers
        // returns them in.
        this.scanPointMap = new TreeMap();
        for (int i : parentPeak.getScanNumbers()) {
            // Only m/z and intensity are copied, into a new SimpleDataPoint, so any other state of
            // the original data point is dropped.
            this.scanPointMap.put(i, new SimpleDataPoint(parentPeak.getDataPoint(i).getMZ(),parentPeak.getDataPoint(i).getIntensity()));
        }
   }
    
    public PeakStatus getStatus() {
        return status;
    }

    public String getDatFileId() {
        return datFileId;
    }

    public Map<Integer, DataPoint> getScanPointMap() {
        return scanPointMap;
    }
    
}
