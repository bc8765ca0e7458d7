/*
 * Builds the library editor view: a library table on the left and, on the right, the selected
 * compound's structure and chemical data above tabs of MS and MS/MS plots and tables. The panel
 * registers itself as the table's selection listener. A row selection reads that row's column 2,
 * which holds the feature object, and calls either loadCompoundFeature or loadLibraryFeature. Both
 * load methods first clear every detail view and then refill it. Two export paths collect features
 * from column 2: one over the visible (filtered) rows, which it hands to the data examiner panel,
 * and one over all model rows that keeps only active features, which it hands to a hidden dump
 * frame. Split-pane divider positions are applied once, on the first paint.
 */
package com.solleren.clusterfinder.desktop.libeditor;

import com.solleren.clusterfinder.data.CompoundFeature;
import com.solleren.clusterfinder.data.CompoundLibrary;
import com.solleren.clusterfinder.data.LibraryFeature;
import com.solleren.clusterfinder.data.Scan;
import com.solleren.clusterfinder.desktop.StyledTabbedPane;
import com.solleren.clusterfinder.desktop.msmls.dataexaminer.LibMSPanel;
import com.solleren.clusterfinder.desktop.msmls.dataexaminer.MatchMetricsTable;
import com.solleren.clusterfinder.desktop.msmls.dataexaminer.MatchMetricsTableModel;
import com.solleren.clusterfinder.desktop.msmls.dataexaminer.MsMsScanTable;
import com.solleren.clusterfinder.desktop.msmls.dataexaminer.MsMsTableModel;
import com.solleren.clusterfinder.desktop.msmls.export.LibraryDumpFrame;
import com.solleren.clusterfinder.desktop.msmls.export.LibraryExportMode;
import com.solleren.clusterfinder.desktop.visualization.datasets.ScanDataSet;
import com.solleren.clusterfinder.desktop.visualization.plots.PlotType;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.taskcontrol.TaskEvent;
import com.solleren.clusterfinder.taskcontrol.TaskListener;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

/**
 * The ActionListener and TaskListener methods have empty bodies; only valueChanged does any work.
 */
public class LEPanel extends JPanel implements ActionListener, TaskListener, ListSelectionListener {

    /**
     * Top-level horizontal split, with the library table on the left and infoSplitPane on the
     * right.
     */
    protected JSplitPane mainSplitPane;

    /**
     * Holds the structure panel on the left and the compound data panel on the right inside the
     * titled wrapper; the constructor disables dragging of its divider.
     */
    protected JSplitPane compoundDataSplitPane;

    /**
     * Vertical split, with the compound-data wrapper on top and the MS tabs below.
     */
    protected JSplitPane infoSplitPane;

    /**
     * For compound features the MS plot shows the averaged underlying MS plus the feature
     * spectrum; for library features it shows only the complete MS.
     */
    protected LibMSPanel msPanel;
    protected LibMSPanel msmsPanel;

    protected JTabbedPane msTabbedPane;

    protected LibListTable libListTable;

    protected StructurePanel structurePanel;

    protected CompoundDataPanel compoundDataPanel;

    protected JPanel cpdDataWarpperPanel;

    protected JScrollPane libListScroll;
    protected JScrollPane matchMetricsScrollPane;
    protected JScrollPane msmsScrollPane;

    protected MatchMetricsTable matchMetricsTable;

    protected MsMsScanTable msMsScanTable;

    protected ArrayList<LibraryFeature> externalLibrary;

    /**
     * Built hidden once in the constructor and reused by every exportLibrary call, which sets its
     * features and shows it.
     */
    private LibraryDumpFrame libraryDumpFrame;
    
    //this is used to prevent side pane vanish when frame is moved / resized etc.
    private boolean painted;
    
    /**
     * The resize weights set here are set again in paint, together with divider locations, once
     * the panes have a real size.
     */
    public LEPanel() {

        setLayout(new BorderLayout(0, 0));

        //this is used to prevent side pane vanish when frame is moved / resized etc.
        painted = false;        
        
        mainSplitPane = new JSplitPane();
        // A weight of 0.7 gives the left table 70% of any extra width, so widening the frame by
        // 100 pixels adds 70 to the table and 30 to the right side.
        mainSplitPane.setResizeWeight(0.7);
        mainSplitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
        mainSplitPane.setDividerSize(10);        
        mainSplitPane.setOneTouchExpandable(true);
        add(mainSplitPane, BorderLayout.CENTER);
        
        //libEditor table
        libListTable = new LibListTable(this);
        libListScroll = new JScrollPane(libListTable);
        libListScroll.setViewportView(libListTable);
        mainSplitPane.setLeftComponent(libListScroll);
        
        infoSplitPane = new JSplitPane();
        infoSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        infoSplitPane.setDividerSize(2);
        infoSplitPane.setResizeWeight(0.35);
        // This second call overrides the size 2 set just above, so the divider is 10 pixels wide.
        infoSplitPane.setDividerSize(10);
        infoSplitPane.setOneTouchExpandable(true);
        mainSplitPane.setRightComponent(infoSplitPane);

        msTabbedPane = new StyledTabbedPane(JTabbedPane.TOP);

        msPanel = new LibMSPanel(PlotType.SPECTRUM);
        msTabbedPane.addTab("MS", msPanel);

        matchMetricsTable = new MatchMetricsTable();

        matchMetricsScrollPane = new JScrollPane(matchMetricsTable);

        matchMetricsScrollPane.setViewportView(matchMetricsTable);
        msTabbedPane.addTab("MS table", matchMetricsScrollPane);

        msmsPanel = new LibMSPanel(PlotType.SPECTRUM);
        msTabbedPane.addTab("MS/MS", msmsPanel);

        msMsScanTable = new MsMsScanTable();

        msmsScrollPane = new JScrollPane(msMsScanTable);

        msmsScrollPane.setViewportView(msMsScanTable);
        msTabbedPane.addTab("MSMS table", msmsScrollPane);

        // In a vertical split the right component is the bottom pane, so the MS tabs sit below the
        // compound data.
        infoSplitPane.setRightComponent(msTabbedPane);

        cpdDataWarpperPanel = new JPanel();
        cpdDataWarpperPanel.setBorder(new TitledBorder(null, "Selected compound data", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        cpdDataWarpperPanel.setLayout(new BorderLayout(0, 0));

        compoundDataSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        compoundDataSplitPane.setEnabled(false);
        compoundDataSplitPane.setBorder(new CompoundBorder(null, new EtchedBorder(EtchedBorder.LOWERED, null, null)));
        compoundDataSplitPane.setDividerSize(2);
        compoundDataSplitPane.setResizeWeight(0.5);
        compoundDataSplitPane.setDividerSize(10);        
        compoundDataSplitPane.setOneTouchExpandable(true);
                
        cpdDataWarpperPanel.add(compoundDataSplitPane, BorderLayout.CENTER);

        //compound data
        compoundDataPanel = new CompoundDataPanel();
        compoundDataSplitPane.setRightComponent(compoundDataPanel);

        //structure panel
        structurePanel = new StructurePanel();
        compoundDataSplitPane.setLeftComponent(structurePanel);

        // The left component of a vertical split is the top pane.
        infoSplitPane.setLeftComponent(cpdDataWarpperPanel);

        externalLibrary = new ArrayList<LibraryFeature>();

        libraryDumpFrame = new LibraryDumpFrame(LibraryExportMode.PROJECT);
        libraryDumpFrame.setVisible(false);    
        
    }

    @Override
    public void statusChanged(TaskEvent e) {
    }

    public void appendLibrary(CompoundLibrary cl) {
        libListTable.appendLibrary(cl);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
    }    

    /**
     * Iterates view rows, so only rows that pass the filter header are exported, in the current
     * sort order. Each view index is converted to a model index before column 2 is read. Unlike
     * exportLibrary, the active flag is not checked. The export itself is done by the data
     * examiner panel, reached through the desktop held by ClusterFinderCore.
     */
    protected void exportFilteredLibrary() {
        //prepare library based on filtered entries
        ArrayList<CompoundFeature> cFeatures = new ArrayList<CompoundFeature>();
        ArrayList<LibraryFeature> lFeatures = new ArrayList<LibraryFeature>();
        for (int i = 0; i < libListTable.getRowCount(); i++) {
            Object feature = libListTable.getModel().getValueAt(libListTable.convertRowIndexToModel(i), 2);
            // Column 2 holds the feature object itself; any value that is neither feature type is
            // skipped.
            if (feature instanceof CompoundFeature) {
                cFeatures.add((CompoundFeature) feature);
            }
            if (feature instanceof LibraryFeature) {
                lFeatures.add((LibraryFeature) feature);
            }
        }
        ClusterFinderCore.getDesktop().getMainPanel().getDataExaminerPanel().setExportFeatures(cFeatures, lFeatures);
        ClusterFinderCore.getDesktop().getMainPanel().getDataExaminerPanel().exportLibrary();
    }

    /**
     * Iterates model rows, so filtering is ignored, and keeps only features whose active flag is
     * set. That flag is the one written when column 0 is edited in LibListTable.editingStopped.
     * The lists go to the dump frame, which is then shown.
     */
    protected void exportLibrary() {
        //prepare library based on all active entries
        ArrayList<CompoundFeature> cFeatures = new ArrayList<CompoundFeature>();
        ArrayList<LibraryFeature> lFeatures = new ArrayList<LibraryFeature>();
        for (int i = 0; i < libListTable.getModel().getRowCount(); i++) {
            
            Object feature = libListTable.getModel().getValueAt(i, 2);
            if (feature instanceof CompoundFeature && ((CompoundFeature) feature).isActive()) {                
                cFeatures.add((CompoundFeature) feature);
            }
            if (feature instanceof LibraryFeature && ((LibraryFeature) feature).isActive()) {
                lFeatures.add((LibraryFeature) feature);
            }
        }
        libraryDumpFrame.setExportFeatures(cFeatures, lFeatures);
        libraryDumpFrame.setVisible(true);        

    }

    /**
     * If removing all rows changes the selection, valueChanged finds no selected row (-1) and
     * loads nothing; the detail views are then cleared explicitly.
     */
    public void resetPanel() {
        //clear libEditor table

        ((DefaultTableModel) libListTable.getModel()).setRowCount(0);
        clearDataPanels();
    }

    /**
     * Clearing first keeps the previous row's data from stacking onto the charts and tables. After
     * that, the views are filled in this order: averaged MS, bounds reset, feature spectrum, first
     * MS/MS scan, match metrics, chemical data, structure.
     */
    protected void loadCompoundFeature(CompoundFeature cf) {
        clearDataPanels();
        //update MS panel
        //populate dataset from compound feature ms scan
        msPanel.addAvgMs(cf.getAverageUnderlyingMs());
        msPanel.getChartPanel().restoreAutoBounds();

        ScanDataSet featureMs = new ScanDataSet("MS", cf.getMs());
        msPanel.addCompoundFeatureSpectrum(featureMs);

        // Only the first scan in the adduct map's iteration order is shown; the table and the
        // chart both receive that same scan.
        if (!cf.getAdductMSMSMap().isEmpty()) {
            Scan msms = cf.getAdductMSMSMap().values().iterator().next();
            ((MsMsTableModel) msMsScanTable.getModel()).addScan(msms);
            msmsPanel.addScan(msms);
        } else {
            //clear chart
            msmsPanel.clearChart();
        }

        //populate errors table 
        populateErrorsTableFromCompoundFeature(cf);
        //update compound data panel
        compoundDataPanel.setPanelDataFromChemicalEntity(cf.getChemicalEntity());

        //update structure panel
        structurePanel.loadStructureFromSmiles(cf.getChemicalEntity().getSmiles());
    
    }

    /**
     * Follows the same flow as loadCompoundFeature, but a library feature has no averaged
     * underlying MS. Its MS/MS arrives as raw data points rather than as a Scan, and both the
     * table and the chart take the same array.
     */
    protected void loadLibraryFeature(LibraryFeature lf) {

        clearDataPanels();
        //update MS panel
        //populate dataset from library feature ms data
        msPanel.getChartPanel().restoreAutoBounds();

        ScanDataSet featureMs = new ScanDataSet("MS", lf.getCompleteMs());
        msPanel.addCompoundFeatureSpectrum(featureMs);

        // With an empty MS/MS array the table stays empty from clearDataPanels and the chart is
        // cleared as well.
        if (lf.getCompleteMsMs().length > 0) {
            //update with list of msms data points
            ((MsMsTableModel) msMsScanTable.getModel()).addDataPoints(lf.getCompleteMsMs());
            msmsPanel.addMsMSDataPoints(lf.getCompleteMsMs());

        } else {
            //clear chart
            msmsPanel.clearChart();
        }

        //populate errors table 
        populateErrorsTableFromLibraryFeature(lf);

        compoundDataPanel.setPanelDataFromChemicalEntity(lf.getChemicalEntity());

        //update structure panel
        structurePanel.loadStructureFromSmiles(lf.getChemicalEntity().getSmiles());

    }

    /**
     * Loads details only when the event comes from the table's own row selection model and a row
     * is selected. The value is read with the view row from getSelectedRow; JTable.getValueAt maps
     * that row through the sorter to the model.
     */
    @Override
    public void valueChanged(ListSelectionEvent event) {

        // Uses exact class equality, so an event from a subclass of DefaultListSelectionModel is
        // ignored.
        if (event.getSource().getClass().equals(DefaultListSelectionModel.class)) {

            DefaultListSelectionModel sm = (DefaultListSelectionModel) event.getSource();

            //update plots and compound data panel for features
            if (sm.equals(libListTable.getSelectionModel()) && libListTable.getSelectedRow() != -1) {

                Object selectedValue = libListTable.getValueAt(libListTable.getSelectedRow(), 2);
                if (selectedValue instanceof CompoundFeature) {

                    loadCompoundFeature((CompoundFeature)libListTable.getValueAt(libListTable.getSelectedRow(), 2));

                }
                if (selectedValue instanceof LibraryFeature) {

                    loadLibraryFeature((LibraryFeature)libListTable.getValueAt(libListTable.getSelectedRow(), 2));
                }
            }

        }

    }
    
    
    /**
     * Removes every dataset from both charts and empties both tables, the structure panel and the
     * compound data panel; both load methods call it before filling.
     */
    public void clearDataPanels() {
        msPanel.getChartPanel().removeAllDataSets();

        msmsPanel.getChartPanel().removeAllDataSets();

        ((MatchMetricsTableModel) matchMetricsTable.getModel()).setRowCount(0);
        ((MsMsTableModel) msMsScanTable.getModel()).setRowCount(0);

        structurePanel.clearPanel();
        compoundDataPanel.clearPanel();
    }

    /**
     * After the model is rebuilt, the sort key is set again each time, so every newly loaded
     * feature starts ascending on model column 1 even if the user re-sorted the previous one.
     */
    protected void populateErrorsTableFromLibraryFeature(LibraryFeature lf) {

        ((MatchMetricsTableModel) matchMetricsTable.getModel()).setModelFromLibraryFeature(lf);

        //sort ascending by the second column
        matchMetricsTable.getRowSorter().setSortKeys(Arrays.asList(
                new RowSorter.SortKey(1, SortOrder.ASCENDING)));
    }

    /**
     * Works like the library-feature variant, but builds the rows from a compound feature.
     */
    protected void populateErrorsTableFromCompoundFeature(CompoundFeature cf) {
        ((MatchMetricsTableModel) matchMetricsTable.getModel()).setModelFromCompoundFeature(cf);

        //sort ascending by the second column
        matchMetricsTable.getRowSorter().setSortKeys(Arrays.asList(
                new RowSorter.SortKey(1, SortOrder.ASCENDING)));
    }

    /**
     * The table fills its model from the library and readjusts column widths.
     */
    public void loadExternalLibrary(CompoundLibrary cpdLib) {
        libListTable.populateTableFromExternalLibrary(cpdLib);
    }
    
    /**
     * Proportional setDividerLocation only works once a split pane has a real size, so it is
     * deferred to the first paint. For example, with a main split 1000 pixels wide, 0.7 puts the
     * divider near 700.
     */
    @Override
    public void paint(Graphics g) {
        super.paint(g);
        // The flag makes this block run once, so later repaints do not snap the dividers back
        // after the user moves them.
        if(!painted) {
            painted = true;
            //used to prevent side pane vanish when frame is moved / resized etc.            
            mainSplitPane.setDividerLocation(0.7);
            mainSplitPane.setResizeWeight(0.7);
            compoundDataSplitPane.setDividerLocation(0.5);
            compoundDataSplitPane.setResizeWeight(0.5);
            infoSplitPane.setDividerLocation(0.35);
            infoSplitPane.setResizeWeight(0.35);            
        }
    }    
    

}
