/*
 * Formats a TableCellURLObject as its label and formats anything else as empty text. Parsing
 * ignores the input and returns the last object this instance formatted, or null if it has
 * formatted none.
 */
package com.solleren.clusterfinder.utils.gui.table;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

public class TableCellUrlFormat extends Format
{

  private static final long serialVersionUID = -4510289755711202517L;

  private TableCellURLObject url;

  @Override
  public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos)
  {
    if (obj instanceof TableCellURLObject)
    {
      url = (TableCellURLObject) obj;
      String text = "";
      if (url != null)
      {
        text = url.getLabel();
      }
      return toAppendTo.append(text);
    }
    return toAppendTo.append("");
  }

  @Override
  public Object parseObject(String source, ParsePosition pos)
  {
    return url;
  }

}
