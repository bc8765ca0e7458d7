/*
 * Renders TableCellURLObject cells by their label. Registered also as the table's mouse and motion
 * listener, it tracks the link cell under the mouse so that only this cell is drawn underlined in
 * blue, and opens its address in the desktop browser on a click. The rollover fields are the only
 * state the listener methods share with rendering, and a change to them repaints the whole table.
 */
package com.solleren.clusterfinder.utils.gui.table.renderers;

import com.solleren.clusterfinder.utils.gui.table.TableCellURLObject;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.net.URI;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer for link cells holding a TableCellURLObject: shows its label, underlined in blue while
 * the mouse is over it. Added to the table as mouse listener, it opens the link address in the
 * browser when a cell it renders is clicked.
 */
public class URLRenderer extends DefaultTableCellRenderer implements MouseListener, MouseMotionListener {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(URLRenderer.class.getName());

	/**
	 * Row and column of the link cell under the mouse, or -1 when there is none; set by mouseMoved
	 * and mouseExited and read while painting.
	 */
	private int rolloverRow = -1;

	private int rolloverColumn = -1;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (value instanceof TableCellURLObject) {
			TableCellURLObject link = (TableCellURLObject) value;
			// A link with an empty address is never highlighted, just as mouseClicked ignores it.
			if (row == rolloverRow && column == rolloverColumn && !link.getLinkAddress().isEmpty())
				setText("<html><font color=\"blue\"><u>" + link.getLabel() + "</u></font></html>");
			else
				setText(link.getLabel());
		}
		return this;
	}

	/**
	 * @return the link of the cell under the mouse if this renderer draws it, else null
	 */
	private TableCellURLObject linkAt(MouseEvent e) {
		JTable table = (JTable) e.getSource();
		Point p = e.getPoint();
		int row = table.rowAtPoint(p), column = table.columnAtPoint(p);
		// Comparing the cell's renderer with this instance keeps hovers and clicks on cells drawn
		// by other renderers from acting, even when those cells hold a TableCellURLObject.
		if (row < 0 || column < 0 || table.getCellRenderer(row, column) != this)
			return null;
		Object value = table.getValueAt(row, column);
		return value instanceof TableCellURLObject ? (TableCellURLObject) value : null;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		TableCellURLObject link = linkAt(e);
		if (link == null || link.getLinkAddress().isEmpty())
			return;
		try {
			// A malformed URI, missing desktop support or a browser failure is logged and not
			// thrown, so a bad address cannot break event handling.
			Desktop.getDesktop().browse(new URI(link.getLinkAddress()));
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Failed to open " + link.getLinkAddress(), ex);
		}
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		JTable table = (JTable) e.getSource();
		int row = -1, column = -1;
		if (linkAt(e) != null) {
			row = table.rowAtPoint(e.getPoint());
			column = table.columnAtPoint(e.getPoint());
		}
		// Repaints only when the hovered cell changes; for example, moving inside one link cell or
		// across non-link cells, which stay at -1,-1, causes no repaint.
		if (row != rolloverRow || column != rolloverColumn) {
			rolloverRow = row;
			rolloverColumn = column;
			table.repaint();
		}
	}

	@Override
	public void mouseExited(MouseEvent e) {
		// Leaving the table clears the highlight, since no mouseMoved event arrives from outside
		// it.
		rolloverRow = -1;
		rolloverColumn = -1;
		((JTable) e.getSource()).repaint();
	}

	@Override
	public void mouseDragged(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}
}
