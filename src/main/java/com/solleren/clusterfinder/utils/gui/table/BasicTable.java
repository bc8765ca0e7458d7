/*
 * A JTable base class that gives tables a shared look and common helpers. It draws alternating
 * grey and white rows with its own selection colors, sorts rows automatically, builds decimal
 * renderers from the configured MZ, RT and intensity formats, and copies the visible rows to the
 * clipboard as tab-separated text. Every constructor installs an XTableColumnModel before any
 * model is set, so the columns are created in it. Column auto-sizing only works once
 * finalizeLayout creates the TableColumnAdjuster. The fields thf and popupRow are never assigned
 * here, so they keep null and 0 unless a subclass sets them.
 */
package com.solleren.clusterfinder.utils.gui.table;

import com.solleren.clusterfinder.main.ClusterFinderCore;
import net.coderazzi.filters.gui.TableFilterHeader;
import com.solleren.clusterfinder.utils.gui.table.renderers.ChemicalModificationRenderer;
import com.solleren.clusterfinder.utils.gui.table.renderers.FormattedDecimalRenderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class BasicTable extends JTable implements ActionListener
{
  private static final long serialVersionUID = -2082709509111458169L;

  public static final Color ALTERNATE_ROW_COLOR = Color.decode("#DCDCDC");

  public static final Color WHITE_COLOR = Color.WHITE;

  protected ChemicalModificationRenderer chmodRenderer;

  protected FormattedDecimalRenderer areaRenderer;

  protected FormattedDecimalRenderer mzRenderer;

  protected FormattedDecimalRenderer rtRenderer;

  protected int popupRow;

  /**
   * Initialized before any constructor body runs, so setColumnModel can install it before
   * setModel, and JTable then creates the model's columns inside it.
   */
  protected XTableColumnModel columnModel = new XTableColumnModel();

  /**
   * Null until finalizeLayout runs; adjustColumns swallows the resulting exception, while
   * clearTable and adjustAllColumns check for null.
   */
  protected TableColumnAdjuster tca;

  // List of column indexes that will not be auto adjusted
  protected Collection<Integer> fixedWidthColumns;

  protected TableFilterHeader thf;

  protected TableRowSorter<? extends TableModel> rowSorter;

  public BasicTable()
  {
    setColumnModel(columnModel);
    this.fixedWidthColumns = new ArrayList<Integer>();
    initTable();
  }

  public BasicTable(DefaultTableModel tableModel)
  {
    setColumnModel(columnModel);
    setModel(tableModel);
    this.fixedWidthColumns = new ArrayList<Integer>();
    initTable();
  }

  public BasicTable(Object[][] rowData, Object[] columnNames)
  {
    setColumnModel(columnModel);
    DefaultTableModel tableModel = new DefaultTableModel(rowData, columnNames);
    setModel(tableModel);
    this.fixedWidthColumns = new ArrayList<Integer>();
    initTable();
  }

  public BasicTable(TableModel model)
  {
    setColumnModel(columnModel);
    setModel(model);
    this.fixedWidthColumns = new ArrayList<Integer>();
    initTable();
  }

  /**
   * Any exception from the adjuster is ignored, including the one thrown when finalizeLayout has
   * not run yet.
   */
  public void adjustColumns()
  {
    try
    {
      tca.adjustColumns();
    }
    catch (Exception e)
    {
      // Nothing to do
    }
  }

  /**
   * The filter header is detached while rows are removed and then re-attached. Rows are cleared by
   * casting the model to DefaultTableModel, so a non-empty table built on another TableModel type
   * throws ClassCastException here.
   */
  public void clearTable()
  {
    if (thf != null)
    {
      try
      {
        thf.setTable(null);
      }
      catch (Exception e)
      {
        // Nothing to do
      }
    }
    if (getModel().getRowCount() != 0)
    {
      ((DefaultTableModel) getModel()).setRowCount(0);
    }

    if (thf != null)
    {
      try
      {
        thf.setTable(this);
      }
      catch (Exception e)
      {
        // Nothing to do
      }
    }
    if (tca != null)
    {
      tca.adjustColumns();
    }
  }

  /**
   * Matches view column names case-insensitively and returns the first matching view index, or -1
   * when none matches.
   */
  public int getColumnIndex(String columnTitle)
  {
    int columnCount = getColumnCount();

    for (int column = 0; column < columnCount; column++)
    {
      if (getColumnName(column).equalsIgnoreCase(columnTitle))
      {
        return column;
      }
    }

    return -1;
  }

  @Override
  public boolean getScrollableTracksViewportWidth()
  {
    if (getRowCount() == 0)
    {
      return super.getScrollableTracksViewportWidth();
    }
    else
    {
      // Columns stretch to the parent only while the table's preferred width is narrower than the
      // parent. For example, a preferred width of 600 in an 800 parent fills the 800, but 1000
      // keeps the table at 1000 so it can scroll.
      return getPreferredSize().width < getParent().getWidth();
    }
  }

  /**
   * Renderers are built only here, from the current configuration, and this class does not attach
   * them to any column.
   */
  public void initPreferenceBasedRenderers()
  {
    mzRenderer = new FormattedDecimalRenderer(ClusterFinderCore.getConfiguration().getMZFormat());
    rtRenderer = new FormattedDecimalRenderer(ClusterFinderCore.getConfiguration().getRTFormat());
    areaRenderer = new FormattedDecimalRenderer(ClusterFinderCore.getConfiguration()
        .getIntensityFormat());
  }

  private void initTable()
  {
    setBackground(WHITE_COLOR);
    setAlignmentY(TOP_ALIGNMENT);
    setAlignmentX(LEFT_ALIGNMENT);
    // The auto-created sorter makes view row indices differ from model indices; the rendering and
    // export code here works in view indices.
    setAutoCreateRowSorter(true);
    setShowGrid(false);
    setRowMargin(2);
    setIntercellSpacing(new Dimension(2, 2));
    setRowHeight(25);
    setFillsViewportHeight(true);
    setAutoResizeMode(AUTO_RESIZE_ALL_COLUMNS);
    initPreferenceBasedRenderers();
  }

  /**
   * Checks the row by scanning getSelectedRows one by one.
   */
  @Override
  public boolean isRowSelected(int row)
  {
    int[] selectedRows = getSelectedRows();

    for (int i = 0; i < selectedRows.length; i++)
    {
      if (selectedRows[i] == row)
      {
        return true;
      }
    }
    return false;
  }

  @Override
  public Component prepareRenderer(TableCellRenderer renderer, int row, int column)
  {
    // Exceptions from the default preparation are swallowed and null is returned, so callers must
    // handle a null component, as getTableDataAsString does.
    Component returnComp = null;
    try
    {
      returnComp = super.prepareRenderer(renderer, row, column);
    }
    catch (Exception e)
    {
      // Do nothing as we just want to catch the thrown exception
    }
    if (returnComp != null)
    {
      // With row-only selection the whole selected row is highlighted. Otherwise only the lead
      // cell, at getSelectedRow and getSelectedColumn, is highlighted.
      if (isRowSelected(row) && !getColumnSelectionAllowed())
      {
        returnComp.setBackground(getSelectionBackground());
        returnComp.setForeground(Color.WHITE);
      }
      else if (row == getSelectedRow() && column == getSelectedColumn())
      {
        returnComp.setBackground(getSelectionBackground());
        returnComp.setForeground(Color.WHITE);
      }
      else
      {
        // Colors depend on the view row index: rows 0, 2, 4 are grey and rows 1, 3, 5 are white,
        // whatever the sort order.
        Color bg = row % 2 == 0 ? ALTERNATE_ROW_COLOR : WHITE_COLOR;
        returnComp.setBackground(bg);
        returnComp.setForeground(Color.BLACK);
        bg = null;
      }
    }
    return returnComp;
  }

  public void adjustAllColumns()
  {
    if (tca != null)
    {
      tca.adjustColumns();
    }
  }

  public void resetFilter()
  {
    if (thf != null)
    {
      thf.resetFilter();
    }
    scrollToSelected();
  }

  public void scrollToSelected()
  {
    // If the parent is not a JViewport this cast throws. A null parent passes the cast and the
    // method does nothing.
    final JViewport viewport = (JViewport) getParent();
    if (viewport != null)
    {
      Rectangle cellRectangle = getCellRect(getSelectedRow(), 0, true);
      final int extentHeight = viewport.getExtentSize().height;
      final int viewHeight = viewport.getViewSize().height;
      // Aims to center the selected row, then clamps the top to the view. For example, with cell y
      // 500, cell height 25, extent 300 and view height 2000: y = 500 - 275/2 = 363, yy = 363, and
      // the final position is 363 - 25 = 338.
      final int y = Math.max(0, cellRectangle.y - ((extentHeight - cellRectangle.height) / 2));
      final int yy = Math.min(y, viewHeight - extentHeight);
      SwingUtilities.invokeLater(() -> viewport.setViewPosition(new Point(0, yy - cellRectangle.height)));
    }

  }

  public int getPopupRow()
  {
    return popupRow;
  }

  @Override
  public void actionPerformed(ActionEvent event)
  {
    // Empty by default; subclasses may override
  }

  /**
   * Exports a tab-separated header line followed by one line per view row, in sorted order. Each
   * cell holds the text its renderer component shows. Column 0 is read without a check, so the
   * table needs at least one column.
   */
  public String getTableDataAsString()
  {
    StringBuffer tableData = new StringBuffer();
    int numCols = this.getColumnCount();

    tableData.append(this.getColumnName(0));
    for (int i = 1; i < numCols; i++)
    {
      tableData.append("\t" + this.getColumnName(i));
    }

    tableData.append("\n");

    // Rows in view (sorted) order
    for (int i = 0; i < this.getRowCount(); i++)
    {
      for (int j = 0; j < numCols; j++)
      {
        TableCellRenderer renderer = this.getCellRenderer(i, j);
        Component comp = this.prepareRenderer(renderer, i, j);
        String txt = null;
        if (comp == null)
        {
          txt = "";
        }
        else
        {
          // The checks are not exclusive; the last matching type wins, and checkboxes and radio
          // buttons give "true" or "false".
          if (JLabel.class.isAssignableFrom(comp.getClass()))
          {
            txt = ((JLabel) comp).getText();
          }
          if (JTextPane.class.isAssignableFrom(comp.getClass()))
          {
            txt = ((JTextPane) comp).getText();
          }
          if (JTextField.class.isAssignableFrom(comp.getClass()))
          {
            txt = ((JTextField) comp).getText();
          }
          if (JCheckBox.class.isAssignableFrom(comp.getClass()))
          {
            txt = Boolean.toString(((JCheckBox) comp).isSelected());
          }
          if (JRadioButton.class.isAssignableFrom(comp.getClass()))
          {
            txt = Boolean.toString(((JRadioButton) comp).isSelected());
          }
        }
        // For a component of any other type txt stays null; the exception from trim is caught and
        // printed, and the cell is written empty.
        try
        {
          // Remove surrounding whitespace and any HTML tags that may be present.
          tableData.append(txt.trim().replaceAll("<[^>]*>", ""));
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }

        if (j < numCols - 1)
        {
          tableData.append("\t");
        }
        else
        {
          tableData.append("\n");
        }
      }
    }
    return tableData.toString();
  }

  protected void copyTableDataToClipboard()
  {
    String dataString = getTableDataAsString();
    if (dataString == null)
    {
      dataString = "";
    }
    StringSelection stringSelection = new StringSelection(dataString);
    Clipboard clpbrd = Toolkit.getDefaultToolkit().getSystemClipboard();
    clpbrd.setContents(stringSelection, null);
  }

  /**
   * Setting the preferred, minimum and maximum widths to the same value pins the column, so
   * neither user drags nor table auto-resize can change it. A null lookup result changes nothing.
   */
  protected void setExactColumnWidth(String columnIdentifier, int width)
  {
    TableColumn column = columnModel.getColumnById(columnIdentifier);
    if (column != null)
    {
      column.setPreferredWidth(width);
      column.setMaxWidth(width);
      column.setMinWidth(width);
    }
  }

  /**
   * Call this after the columns and data are in place; until then the adjuster does not exist and
   * column adjustment does nothing.
   */
  public void finalizeLayout()
  {
    tca = new TableColumnAdjuster(this);
    adjustColumns();
  }
}
