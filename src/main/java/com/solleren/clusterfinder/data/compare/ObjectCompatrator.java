/*
 * Base comparator that stores the sort property and direction for subclasses to read, while its
 * own compare treats every pair as equal. The one-argument constructor defaults the direction to
 * ascending.
 */
package com.solleren.clusterfinder.data.compare;

import java.io.Serializable;
import java.util.Comparator;

public class ObjectCompatrator<T> implements Comparator<T>, Serializable {

    private static final long serialVersionUID = -5511197150298292092L;
    
    protected SortProperty property;
    protected SortDirection direction;

    @Override
    public int compare(
            T o1,
            T o2)
    {

        return 0;
    }
    
    public ObjectCompatrator(SortProperty property, SortDirection direction)
    {
        this.property = property;
        this.direction = direction;
    }
    
    public ObjectCompatrator(SortProperty property)
    {
        this.property = property;
        this.direction = SortDirection.ASC;
    }

}
