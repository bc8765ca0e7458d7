/*
 * Shows a task queue, passed to JTable as its table model, in a scrollable table that fills this
 * panel through BorderLayout; one row at a time can be selected, and JComponent-valued cells are
 * drawn as components.
 */
package com.solleren.clusterfinder.desktop.dbdump;

import com.solleren.clusterfinder.taskcontrol.impl.TaskQueue;
import com.solleren.clusterfinder.utils.gui.table.renderers.ComponentCellRenderer;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class SimpleTaskProgressPanel extends JPanel {
    private static final long serialVersionUID = -3279907118318416691L;
    private JTable taskTable;

    public SimpleTaskProgressPanel(TaskQueue queue) {
        setAlignmentY(Component.TOP_ALIGNMENT);
        setAlignmentX(Component.LEFT_ALIGNMENT);

        taskTable = new JTable(queue);
        taskTable.setAlignmentY(Component.TOP_ALIGNMENT);
        taskTable.setAlignmentX(Component.LEFT_ALIGNMENT);
        taskTable.setCellSelectionEnabled(false);
        taskTable.setColumnSelectionAllowed(false);
        taskTable.setRowSelectionAllowed(true);
        // Mode 0 is ListSelectionModel.SINGLE_SELECTION, so at most one row is selected.
        taskTable.setSelectionMode(0);
        // Used for every column whose model class is JComponent, in place of the default text
        // renderer.
        taskTable.setDefaultRenderer(JComponent.class, new ComponentCellRenderer());
        taskTable.getTableHeader().setReorderingAllowed(false);

        setLayout(new BorderLayout(0, 0));

        JScrollPane jJobScroll = new JScrollPane(taskTable);
        jJobScroll.setAlignmentY(Component.TOP_ALIGNMENT);
        jJobScroll.setAlignmentX(Component.LEFT_ALIGNMENT);
        jJobScroll.setViewportView(taskTable);
        add(jJobScroll);

        // Needs the queue model to report at least one column, since getColumn(0) throws
        // otherwise.
        taskTable.getColumnModel().getColumn(0).setPreferredWidth(350);

        setBounds(20, 20, 600, 150);
    }

}
