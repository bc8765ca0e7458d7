/*
 * Orders DataPoint objects by m/z, intensity or scan number, chosen by the property held in the
 * base class, and flips the sign for descending order; any other property throws
 * IllegalStateException.
 */
package com.solleren.clusterfinder.data.compare;

import com.solleren.clusterfinder.data.DataPoint;

public class MsPointComparator extends ObjectCompatrator<DataPoint> {
    private static final long serialVersionUID = -7104217523094908054L;
    public MsPointComparator(
            SortProperty property,
            SortDirection direction)
    {
        super(property, direction);
    }
    public MsPointComparator(
            SortProperty property)
    {
        super(property);
    }

    @Override
    public int compare(
            DataPoint p1,
            DataPoint p2)
    {
        int result = 0;
        switch(property)
        {
            case MZ:
                // Double.compare puts NaN above every other value and -0.0 below 0.0, which a
                // plain < test would not do.
                result = Double.compare(p1.getMZ(), p2.getMZ());
                if (direction == SortDirection.ASC)
                {
                    return result;
                }
                else
                {
                    // Negating turns ascending into descending: m/z 100 against 200 gives -1
                    // ascending and 1 descending.
                    return -result;
                }
            
            case Intensity:
                result = Double.compare(p1.getIntensity(), p2.getIntensity());
                if (direction == SortDirection.ASC)
                {
                    return result;
                }
                else
                {
                    return -result;
                }
                
            case scanNumber:
                result = Integer.compare(p1.getScanNumber(), p2.getScanNumber());
                if (direction == SortDirection.ASC)
                {
                    return result;
                }
                else
                {
                    return -result;
                }
       
            default:
                // RT, Name and every other property not handled above end here.
                throw new IllegalStateException();
        }
    }

}
