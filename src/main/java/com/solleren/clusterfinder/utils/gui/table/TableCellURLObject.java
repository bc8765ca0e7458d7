/*
 * Immutable pair of a link address and a label; null arguments become empty strings, so neither
 * getter returns null.
 */
package com.solleren.clusterfinder.utils.gui.table;

public class TableCellURLObject
{
  private String linkAddress;

  private String label;

  public TableCellURLObject(String linkAddress, String label)
  {
    if (linkAddress == null)
    {
      linkAddress = "";
    }
    if (label == null)
    {
      label = "";
    }
    this.linkAddress = linkAddress;
    this.label = label;
  }

  public String getLinkAddress()
  {
    return linkAddress;
  }

  public String getLabel()
  {
    return label;
  }
}
