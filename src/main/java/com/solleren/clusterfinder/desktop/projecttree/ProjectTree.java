package com.solleren.clusterfinder.desktop.projecttree;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.DropMode;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * Project tree with a custom renderer, in-place editing, drag-and-drop insertion and a popup menu.
 */
public class ProjectTree extends JTree {

    private DefaultTreeCellRenderer treeRenderer = new ProjectTreeByFileRenderer();
    private DefaultTreeCellEditor editor;
    public static final String SORT_BY_NAME = "Sort by name";
    public static final String SORT_BY_MW = "Sort by neutral mass";
    public static final String SORT_BY_BPMZ = "Sort by base peak M/Z";
    public static final String SORT_BY_RT = "Sort by retention";

    /**
     * parentPanel must implement ActionListener, because the cast for the popup handler fails
     * otherwise.
     */
    public ProjectTree(Component parentPanel) {

        setCellRenderer(treeRenderer);
        
        editor = new DefaultTreeCellEditor(this, treeRenderer, new ProjectTreeEditor(this));
        setCellEditor(editor);
        setEditable(true);
        setRootVisible(true);
        setShowsRootHandles(false);
        // A negative toggle click count stops clicks from expanding or collapsing nodes.
        setToggleClickCount(-1);
        
        // DragDrop
        ProjectTreeDnDHandler dndHandler = new ProjectTreeDnDHandler();
        setTransferHandler(dndHandler);
        setDropMode(DropMode.INSERT);
        setDragEnabled(true);
        
        // the popup menu
        ProjectTreeMouseHandler popupHandler = new ProjectTreeMouseHandler(this, (ActionListener) parentPanel);
        addMouseListener(popupHandler);
    }

    /**
     * Rebuilds the editor around the new renderer so editing cells look the same as rendered
     * cells.
     */
    public void setTreeRendererEditor(DefaultTreeCellRenderer newRenderer){
        treeRenderer = newRenderer;
        editor = new DefaultTreeCellEditor(this, treeRenderer, new ProjectTreeEditor(this));
        setCellRenderer(treeRenderer);
        setCellEditor(editor);
    }

    //<editor-fold defaultstate="collapsed" desc="tree actions">
    /**
     * Returns an array with all the selected objects of the requested type.
     *
     * @param objectClass the type to look for
     * @return an array with all the selected objects of the requested type
     */
    public <T> T[] getSelectedObjects(Class<T> objectClass) {

        Vector<T> selectedObjects = new Vector<T>();
        int[] selectedRows = getSelectionRows();

        if (selectedRows != null && selectedRows.length != 0) {

            // Rows are sorted so results come back in on-screen order, whatever order they were
            // selected in.
            Arrays.sort(selectedRows);

            for (int row : selectedRows) {
                TreePath path = getPathForRow(row);
                // Every row's node must be a DefaultMutableTreeNode, or this cast throws.
                DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) path.getLastPathComponent();
                Object selectedObject = selectedNode.getUserObject();

                if (objectClass.isInstance(selectedObject)) {
                    selectedObjects.add((T) selectedObject);
                }
            }

            // An empty array of the requested component type is passed in so toArray returns a
            // correctly typed T[].
            return selectedObjects.toArray((T[]) Array.newInstance(objectClass, 0));
        }

        return (T[]) Array.newInstance(objectClass, 0);
    }
    
    
    /**
     * Returns the path of the nearest row above the selection holding an object
     * of the given type, else the nearest such row below it, else the first row.
     * @param objectClass the type to look for
     * @return the found path, or null when nothing is selected
     */
    public TreePath getPathToNextSelected(Class objectClass){
        int[] selectedRows = getSelectionRows();      
        
        // Fallback result is the first row's path, returned when no matching row is found on
        // either side.
        TreePath firstRowPath = getPathForRow(0);
        
        if (selectedRows == null || selectedRows.length == 0)
            return null;     
        
        Arrays.sort(selectedRows);
                
        // The loop stops at i > 0, so row 0 is never tested here; it comes back only as the
        // fallback.
        for (int i = selectedRows[0] - 1; i > 0 ; i--){
            TreePath path = getPathForRow(i);
            DefaultMutableTreeNode selectedNode =
                    (DefaultMutableTreeNode) path.getLastPathComponent();
            Object selectedObject = selectedNode.getUserObject();
            if (objectClass.isInstance(selectedObject)) 
                return path;
        }
        
        // Uses the number of currently visible rows as the row limit.
        int rowCount = getRowCount();
        
        for (int i = selectedRows[selectedRows.length - 1] + 1; i < rowCount ; i++ ){
            TreePath path = getPathForRow(i);
            DefaultMutableTreeNode selectedNode =
                    (DefaultMutableTreeNode) path.getLastPathComponent();
            Object selectedObject = selectedNode.getUserObject();
            if (objectClass.isInstance(selectedObject)) 
                return path; 
        }        
        return firstRowPath;
    }
    
    // counts the node itself and all of its descendants
    private int getChildCount(Object node){
        int ub = getModel().getChildCount(node);
        int sum = 1;
        
        for (int i = 0; i < ub ; i++){
            sum += getChildCount(getModel().getChild(node, i));
        }
        return sum;
    }
    
    public Object getClickedObject(){
        int[] selectedRows = getSelectionRows();
        
        // With no selection this returns an empty Object array, not null, so callers must check
        // the type of the result.
        if (selectedRows == null || selectedRows.length == 0) 
            return Array.newInstance(Object.class, 0);
        
        Arrays.sort(selectedRows);        
        TreePath path = getPathForRow(selectedRows[0]);
        DefaultMutableTreeNode selectedNode =
                    (DefaultMutableTreeNode) path.getLastPathComponent();
        return selectedNode.getUserObject();
        
    }
    // </editor-fold>
}
