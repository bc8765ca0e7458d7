/*
 * Orders URL cells by label and treats a null cell as an empty label. When both labels are whole
 * integers they compare numerically, so "9" comes before "10"; otherwise they compare
 * lexicographically.
 */
package com.solleren.clusterfinder.utils.gui.table;

import java.io.Serializable;
import java.util.Comparator;

public class UrlComparator implements Comparator<TableCellURLObject>, Serializable
{
  @Override
  public int compare(TableCellURLObject o1, TableCellURLObject o2)
  {
    String labelOne = "";
    String labelTwo = "";
    if (o1 != null)
    {
      labelOne = o1.getLabel();
    }
    if (o2 != null)
    {
      labelTwo = o2.getLabel();
    }
    if (labelOne.matches("-?\\d+$") && labelTwo.matches("-?\\d+$"))
    {
      return Integer.parseInt(labelOne) - Integer.parseInt(labelTwo);
    }
    return labelOne.compareTo(labelTwo);

  }
}
