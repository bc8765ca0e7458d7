/*
 * Copies m/z, intensity, scan number and index out of an IroaDataPoint so the point can be stored;
 * getHeight returns the copied intensity.
 */
package com.solleren.clusterfinder.project.storable;

import com.solleren.clusterfinder.data.PointType;
import com.solleren.clusterfinder.data.impl.IroaDataPoint;

public class Sidp {

    private PointType pt;
    private double mz;
    private double h;
    private int s;
    private int i;

    /**
     * This constructor leaves pt null until setType is called; the two-argument constructor sets
     * it directly.
     */
    public Sidp(IroaDataPoint idp) {
        this.mz = idp.getMZ();
        this.h = idp.getIntensity();
        this.s = idp.getScanNumber();
        this.i = idp.getIndex();
    }
    public Sidp(IroaDataPoint idp, PointType type) {
        this.mz = idp.getMZ();
        this.h = idp.getIntensity();
        this.s = idp.getScanNumber();
        this.i = idp.getIndex();
        this.pt = type;
    }

    public PointType getPointType() {
        return pt;
    }

    public double getMz() {
        return this.mz;
    }

    public double getHeight() {
        return this.h;
    }

    public int getScan() {
        return this.s;
    }
    public int getIndex(){
        return this.i;
    }
    public void setType(PointType pt){
        this.pt = pt;
    }
}
