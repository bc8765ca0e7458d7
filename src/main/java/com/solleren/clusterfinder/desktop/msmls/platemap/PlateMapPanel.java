/*
 * Wraps a plate map table in a scroll pane under a titled border. When a plate is loaded, the
 * border title is rewritten from the library name and plate name, and the plate is then handed to
 * the table to rebuild its rows.
 */
package com.solleren.clusterfinder.desktop.msmls.platemap;

import com.solleren.clusterfinder.data.CompoundMultiplexPlate;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

public class PlateMapPanel extends JPanel {

  private final PlateMapTable table;
  /**
   * Kept as a field so that loadPlate can change the text of the border installed in the
   * constructor.
   */
  private final TitledBorder titledBorder;
  public PlateMapPanel() {
    super(new BorderLayout(0, 0));
    titledBorder = new TitledBorder(null, "Plate Map", TitledBorder.LEADING, TitledBorder.TOP, null, null);
    setBorder(titledBorder);
    table = new PlateMapTable();
    JScrollPane scrollPane = new JScrollPane(table);
    scrollPane.setViewportView(table);
    add(scrollPane, BorderLayout.CENTER);
  }
  
  public void loadPlate(CompoundMultiplexPlate plate, String libraryName) {
    // A null plate leaves both the title and the table as they were.
    if (plate == null) {
      return;
    }
    String plateNum = plate.getName();
    String title = "Plate Map";
    // For example, library "LibA" with plate "7" gives "Plate Map: LibA Plate Number: 7", and a
    // missing library with plate "7" gives "Plate Map: 7". A missing plate name keeps "Plate Map"
    // even when a library is given.
    if (libraryName != null && !libraryName.isEmpty() && plateNum != null && !plateNum.isEmpty()) {
      title = "Plate Map: " + libraryName + " Plate Number: " + plateNum;
    } else if (plateNum != null && !plateNum.isEmpty()) {
      title = "Plate Map: " + plateNum;
    }
    titledBorder.setTitle(title);
    // Changing a border's title does not repaint it, so the panel is repainted to show the new
    // text.
    repaint();
    table.setModelFromMultiplexPlate(plate);
  }
}
