/*
 * Mouse and menu handling for the project tree. On a popup trigger it finds the node under the
 * pointer and shows the context menu that matches the type of that node's user object. Menu clicks
 * come back to actionPerformed as command strings. That method dispatches to helpers, and each
 * helper acts on every selected object of one type through tree.getSelectedObjects. Most removals
 * first ask for confirmation through MessageBox, where choice 0 proceeds, then update the current
 * project and reload a panel's tree. Feature actions change flag or detection state, delete or
 * merge features, and afterwards reselect a node so the tree keeps a sensible focus.
 */
package com.solleren.clusterfinder.desktop.projecttree;

import com.solleren.clusterfinder.data.Adduct;
import com.solleren.clusterfinder.data.CompoundFeature;
import com.solleren.clusterfinder.data.Fragment;
import com.solleren.clusterfinder.data.PeakList;
import com.solleren.clusterfinder.data.RawDataFile;
import com.solleren.clusterfinder.data.Scan;
import com.solleren.clusterfinder.data.impl.AveragedMassSpectrum;
import com.solleren.clusterfinder.data.impl.FeatureChromatogramCollection;
import com.solleren.clusterfinder.desktop.visualization.datasets.AdductXICDataSet;
import com.solleren.clusterfinder.desktop.visualization.datasets.FragmentXICDataSet;
import com.solleren.clusterfinder.desktop.visualization.datasets.XICDataSet;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.project.impl.ClusterFinderProjectImpl;
import com.solleren.clusterfinder.utils.MessageBox;
import com.solleren.clusterfinder.utils.gui.GUIUtils;
import com.solleren.clusterfinder.utils.sort.BinSortingOrder;
import com.solleren.clusterfinder.utils.sort.CompoundFeatureComparator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Serves as the tree's mouse listener and as the action listener for its own menu items and the
 * file color dialog.
 */
public class ProjectTreeMouseHandler extends MouseAdapter implements ActionListener {

  //Icons
  private final static Icon deleteIcon = new ImageIcon(ClusterFinderCore.iconDir+"/delete24.png");				
  private final static Icon markMissingIcon = new ImageIcon(ClusterFinderCore.iconDir+"/warning22.png");
  private final static Icon flagIcon = new ImageIcon(ClusterFinderCore.iconDir+"/flagOrange_24.png");
  private final static Icon editIcon = new ImageIcon(ClusterFinderCore.iconDir+"/edit24.png");
  private final static Icon colorPickerIcon = new ImageIcon(ClusterFinderCore.iconDir+"/colorPicker_24.png");

  //Tree sorting icons
  private final static Icon sortTreeByNameIcon = new ImageIcon(ClusterFinderCore.iconDir+"/sortByName_24.png");
  private final static Icon sortTreeByMassIcon = new ImageIcon(ClusterFinderCore.iconDir+"/sortByMass_24.png");
  private final static Icon sortTreeByMzIcon = new ImageIcon(ClusterFinderCore.iconDir+"/sortByMz_24.png");
  private final static Icon sortTreeByRtIcon = new ImageIcon(ClusterFinderCore.iconDir+"/sortByRT_24.png");

  //Actions
  public final static String REMOVE_FILE = "Remove";
  public final static String SHOW_COLOR_CHOOSER = "Set file color";
  /**
   * No menu item here is built with this command; when it reaches actionPerformed, the color held
   * by the dialog is applied to the selected files.
   */
  public final static String CHOOSE_FILE_COLOR = "SET_COLOR";
  public final static String REMOVE_CHROMATOGRAM = "Remove chromatogram";
  public final static String REMOVE_SPECTRUM = "Remove spectrum";
  public final static String REMOVE_PEAKLIST = "Remove peak list";
  public final static String MARK_FEATURE_NOT_FOUND = "Mark as not found";
  public final static String FLAG_FEATURE = "Flag/un-flag for followup";
  public final static String DELETE_FEATURE = "Delete feature";
  public final static String EDIT_FEATURE = "Edit feature";
  public final static String MERGE_FEATURES = "Merge selected features";


  /**
   * One dialog is created in the constructor and reused; it is only shown and hidden, never
   * rebuilt.
   */
  private FileColorDialog fcc;

  /**
   * Source of the current selection, the click-to-path lookup and the ProjectTreeModel every
   * action casts to.
   */
  private ProjectTree tree;

  //Context menus
  private JPopupMenu dataFilePopupMenu;
  private JPopupMenu peakListPopupMenu;
  private JPopupMenu scanPopupMenu;
  /**
   * Shown for nodes whose user object is an XICDataSet.
   */
  private JPopupMenu chomatogramPopupMenu;
  private JPopupMenu userSpectrumPopupMenu;
  private JPopupMenu compoundFeaturePopupMenu;
  /**
   * Stays null unless the run mode is MLSDiscovery; handlePopupTriggerEvent checks for null before
   * showing it.
   */
  private JPopupMenu sortPopupMenu;
  private JMenuItem removeFileItem;
  private JMenuItem selectFileColorItem;
  private JMenuItem removeChromatogramItem;
  private JMenuItem removeSpectrumItem;
  private JMenuItem removePeaklistItem;
  
  // Features
  private JMenuItem markCpdNotFound;
  private JMenuItem flagCompound;
  private JMenuItem removeCompoundFeature;
  private JMenuItem editCompoundFeature;
  /**
   * Its enabled state is reset each time the feature menu opens, because the same menu object is
   * shared by every feature node.
   */
  private JMenuItem mergeCompoundFeatures;
  
  private JMenuItem sortByNameItem;
  private JMenuItem sortByNeutralMassItem;

  /**
   * Constructor for the project tree mouse handler
   */
  public ProjectTreeMouseHandler(ProjectTree tree, ActionListener sortListener){
    // All menus and items are built once here and reused for every later click.
    this.tree = tree;
    ActionListener listener = this;

    /**
     * Right click menu for data files 
     */
    this.dataFilePopupMenu = new JPopupMenu();
    // Each item is given this handler and a command constant, so a click on it arrives in
    // actionPerformed with that command.
    this.removeFileItem = GUIUtils.addMenuItem(dataFilePopupMenu,"Remove", listener,REMOVE_FILE);
    this.removeFileItem.setIcon(deleteIcon);
    this.selectFileColorItem = GUIUtils.addMenuItem(dataFilePopupMenu, "Set file color",listener,SHOW_COLOR_CHOOSER);
    this.selectFileColorItem.setIcon(colorPickerIcon);

    // Right click menu for chromatogram  	
    this.chomatogramPopupMenu = new JPopupMenu();
    this.removeChromatogramItem = GUIUtils.addMenuItem(chomatogramPopupMenu,"Remove chromatogram",listener,REMOVE_CHROMATOGRAM);
    this.removeChromatogramItem.setIcon(deleteIcon);

    //Right click menu for spectrum
    this.userSpectrumPopupMenu = new JPopupMenu();
    this.removeSpectrumItem = GUIUtils.addMenuItem(userSpectrumPopupMenu,"Remove spectrum",listener,REMOVE_SPECTRUM);   
    this.removeSpectrumItem.setIcon(deleteIcon);

    // Right click menu for Peaklist
    this.peakListPopupMenu = new JPopupMenu();
    this.removePeaklistItem = GUIUtils.addMenuItem(peakListPopupMenu,"Remove",listener,REMOVE_PEAKLIST);
    this.removePeaklistItem.setIcon(deleteIcon);

    // Right click menu for features
    this.compoundFeaturePopupMenu = new JPopupMenu();     	
    this.flagCompound = GUIUtils.addMenuItem(compoundFeaturePopupMenu, "Flag/un-flag for followup", listener, FLAG_FEATURE);
    this.flagCompound.setIcon(flagIcon);
    this.markCpdNotFound = GUIUtils.addMenuItem(compoundFeaturePopupMenu, "Mark as not found", listener, MARK_FEATURE_NOT_FOUND);
    this.markCpdNotFound.setIcon(markMissingIcon);
    this.removeCompoundFeature = GUIUtils.addMenuItem(compoundFeaturePopupMenu, "Delete feature", listener, DELETE_FEATURE);
    this.removeCompoundFeature.setIcon(deleteIcon);
    this.editCompoundFeature = GUIUtils.addMenuItem(compoundFeaturePopupMenu, "Edit feature",listener,EDIT_FEATURE);
    this.editCompoundFeature.setIcon(editIcon);
    // The merge item has no icon; only its enabled state is changed later.
    this.mergeCompoundFeatures = GUIUtils.addMenuItem(compoundFeaturePopupMenu, "Merge selected features", listener, MERGE_FEATURES);

    // Tree sort actions
    if(ClusterFinderCore.getRunMode().equals("MLSDiscovery")){
      sortPopupMenu = new JPopupMenu();
      this.sortByNameItem = GUIUtils.addMenuItem(sortPopupMenu, "Sort by name", sortListener, "Sort by name");
      this.sortByNameItem.setIcon(sortTreeByNameIcon);
      this.sortByNeutralMassItem = GUIUtils.addMenuItem(sortPopupMenu, "Sort by neutral mass", sortListener, "Sort by neutral mass");
      this.sortByNeutralMassItem.setIcon(sortTreeByMassIcon);
    }

    // The dialog gets this handler; setLocationRelativeTo(null) centers it on the screen, and it
    // stays hidden until SHOW_COLOR_CHOOSER arrives.
    fcc = new FileColorDialog(this);
    fcc.setLocationRelativeTo(null);
    fcc.setVisible(false);	
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // The command string picks the action; a command that matches no constant does nothing.
    String command = e.getActionCommand();
            		
    // The checks are independent ifs, not else-ifs, so every constant whose string equals the
    // command runs.
    if(command.equals(REMOVE_FILE)){ removeFile(); }
    if(command.equals(REMOVE_CHROMATOGRAM)){ removeChromatogram(); }
    if(command.equals(REMOVE_SPECTRUM)){ removeSpectrum(); }
    if(command.equals(REMOVE_PEAKLIST)){ removePeaklist(); }
    if(command.equals(MARK_FEATURE_NOT_FOUND)){ markFeatureNotFound(); }
    if(command.equals(FLAG_FEATURE)){ toggeFeatureFlag(); }
    if(command.equals(DELETE_FEATURE)){ deleteFeature(); }
    if(command.equals(MERGE_FEATURES)){ mergeFeatures(); }
    
    if(command.equals(EDIT_FEATURE)){
      // Only the first selected feature is edited. Nothing happens when no feature is selected.
      CompoundFeature[] selectedFeatures = tree.getSelectedObjects(CompoundFeature.class);
      if(selectedFeatures.length > 0){
        ClusterFinderCore.getDesktop().getMainPanel().getDataExaminerPanel().showFeatureEditor(selectedFeatures[0]);
      }
    }
    
    // Only opens the dialog; the chosen color is applied later, when CHOOSE_FILE_COLOR is handled.
    if(command.equals(SHOW_COLOR_CHOOSER)){
      fcc.setVisible(true);
    }
    if(command.equals(CHOOSE_FILE_COLOR)){ chooseFileColor(); }
    // These strings match the command strings of the sort menu items built in the constructor.
    if(command.equals("Sort by neutral mass")){ sortFeatures("Sort by neutral mass"); }
    if(command.equals("Sort by name")){ sortFeatures("Sort by name"); }

  }
  
  /**
   * Sort features either by name or by neutral mass
   * 
   * @param sortBy
   */
  private void sortFeatures(String sortBy){
    // Removes every feature from the model, sorts the array and adds the features back, so the
    // nodes are rebuilt in the new order.
    ProjectTreeModel model = (ProjectTreeModel) tree.getModel();
    
    CompoundFeature[] features = model.getCpdFeatures();
      
    // Features are taken out before sorting, so each addObject below inserts into a tree that no
    // longer holds them.
    for(CompoundFeature cf : features){
      model.removeObject(cf);
    }
    
    // Only the exact string "Sort by neutral mass" gives BY_MASS; any other value, including "Sort
    // by name", falls through to BY_NAME.
    BinSortingOrder order = sortBy.equals("Sort by neutral mass") ? BinSortingOrder.BY_MASS : BinSortingOrder.BY_NAME;
    Arrays.sort(features, new CompoundFeatureComparator(order));
    // The flag is true only during a mass-ordered rebuild, for example "Sort by neutral mass"
    // gives BY_MASS and so true, and it is reset to false below so that later additions run with
    // it off.
    model.setAppendBinNodes(!(order == BinSortingOrder.BY_NAME));
    
    for(CompoundFeature cf : features){
      model.addObject(cf);
    }
    
    model.setAppendBinNodes(false);
  }

  /**
   * Applies the dialog's color to every selected data file; when the dialog holds no color, no
   * file changes, but the dialog is still hidden.
   */
  private void chooseFileColor(){
    RawDataFile[] selectedFiles = tree.getSelectedObjects(RawDataFile.class);
    if(fcc.getNewColor() != null){
      for(RawDataFile df : selectedFiles){
        df.setFileColor(fcc.getNewColor());
      }
    }
    fcc.setVisible(false);
  }

  /**
   * Delete feature menu action.
   * Current behavior: get all selected features in the tree and remove them from the project tree and from the
   * project datastructure. After the remove action finished, select a nearby node or the feature collection node.
   * 
   */
  private void deleteFeature(){
    // Choice 0 is the confirming option; any other answer leaves the tree and the project
    // unchanged.
    int choice = MessageBox.showChoiceMsg("Are you sure you want to remove selected feature");

    if(choice == 0){
      CompoundFeature[] selectedFeatures = tree.getSelectedObjects(CompoundFeature.class);

      // With no feature selected, the method returns before it touches the tree or the data
      // panels.
      if (selectedFeatures.length == 0 ) {
        return;
      }

      ProjectTreeModel model = (ProjectTreeModel) tree.getModel();

      // The replacement node is chosen before anything is deleted, while the selected node and its
      // siblings are still attached.
      TreePath selPath = tree.getSelectionPath();
      DefaultMutableTreeNode selectedNode = selPath != null ? (DefaultMutableTreeNode) selPath.getLastPathComponent() : null;
      DefaultMutableTreeNode parentBinNode = selectedNode != null ? (DefaultMutableTreeNode) selectedNode.getParent() : null;
      DefaultMutableTreeNode fallbackNode = null;

      // A replacement is chosen only when the selected node sits directly under a
      // CompoundFeatureBin node; otherwise the feature collection node is used after deletion.
      if (parentBinNode != null && parentBinNode.getUserObject() instanceof CompoundFeatureBin) {
        // A set of the features being deleted, so each sibling can be checked quickly; the first
        // sibling feature not in the set becomes the replacement.
        Set<CompoundFeature> deletionSet = new HashSet<>(Arrays.asList(selectedFeatures));
        for (int i = 0; i < parentBinNode.getChildCount(); i++) {
          DefaultMutableTreeNode child = (DefaultMutableTreeNode) parentBinNode.getChildAt(i);
          if (child.getUserObject() instanceof CompoundFeature
              && !deletionSet.contains(child.getUserObject())) {
            fallbackNode = child;
            break;
          }
        }
        // If every feature in the bin is being deleted, the next bin is chosen, then the previous
        // one, then the parent. For example, a bin at index 2 of 3 siblings has no next bin (3 is
        // not below 3), so the one at index 1 is chosen.
        if (fallbackNode == null) {
          DefaultMutableTreeNode grandParent = (DefaultMutableTreeNode) parentBinNode.getParent();
          if (grandParent != null) {
            int binIndex = grandParent.getIndex(parentBinNode);
            if (binIndex + 1 < grandParent.getChildCount()) {
              fallbackNode = (DefaultMutableTreeNode) grandParent.getChildAt(binIndex + 1);
            } else if (binIndex - 1 >= 0) {
              fallbackNode = (DefaultMutableTreeNode) grandParent.getChildAt(binIndex - 1);
            } else {
              fallbackNode = grandParent;
            }
          }
        }
      }

      // Each feature leaves both the tree and the project data; the tree call comes first for each
      // feature.
      for(CompoundFeature cf : selectedFeatures){
        ClusterFinderCore.getCurrentProject().removeCompoundFeatureFromTree(cf);
        ClusterFinderCore.getCurrentProject().deleteCompoundFeature(cf);
      }

      // The data panels are cleared so they stop showing features that no longer exist.
      ClusterFinderCore.getDesktop().getMainPanel().getDataExaminerPanel().clearDataPanels();

      // A replacement that no longer has a parent is not used, and selection falls back to the
      // feature collection node.
      if (fallbackNode != null && fallbackNode.getParent() != null) {
        TreePath restoredPath = new TreePath(model.getPathToRoot(fallbackNode));
        tree.setSelectionPath(restoredPath);
        tree.scrollPathToVisible(restoredPath);
      } else {
        // Fallback: return to the feature collection node
        DefaultMutableTreeNode featureNode = model.getFeatureCollectionNode();
        if (featureNode != null) {
          TreePath restoredPath = new TreePath(model.getPathToRoot(featureNode));
          tree.setSelectionPath(restoredPath);
          tree.scrollPathToVisible(restoredPath);
        }
      }
    }
  }

  /**
   * Merge multiple compound features into one.
   * All adducts and fragments from the selected features are transferred into the first selected feature,
   * then the remaining features are deleted from the tree and project.
   */
  private void mergeFeatures(){
    // Fewer than two selected features gives an error message and no change.
    CompoundFeature[] selectedFeatures = tree.getSelectedObjects(CompoundFeature.class);

    if (selectedFeatures.length < 2) {
      MessageBox.showErrorMsg("Please select at least two compound features to merge.");
      return;
    }

    // Features merge only when the preferred names of their chemical entities are exactly equal;
    // the first mismatch aborts before anything is changed.
    String compoundName = selectedFeatures[0].getChemicalEntity().getPreferredName();
    for (int i = 1; i < selectedFeatures.length; i++) {
      String otherName = selectedFeatures[i].getChemicalEntity().getPreferredName();
      if (!compoundName.equals(otherName)) {
        MessageBox.showErrorMsg("Cannot merge features for different compounds.\n" +
            "\"" + compoundName + "\" and \"" + otherName + "\" are not the same compound.");
        return;
      }
    }

    int choice = MessageBox.showChoiceMsg("Merge " + selectedFeatures.length + " features for \"" +
        compoundName + "\"?\nAdducts and fragments from all selected features will be combined into the first.");

    if(choice == 0){
      // The first selected feature receives the content of the others, in selection order.
      CompoundFeature target = selectedFeatures[0];

      for(int i = 1; i < selectedFeatures.length; i++){
        CompoundFeature source = selectedFeatures[i];

        // On a key collision the entry already in the target is kept. For example, if A, B and C
        // all have adduct X, A's X stays and the X entries of B and C are dropped.
        for(Map.Entry<Adduct, FeatureChromatogramCollection> entry : source.getAdducts().entrySet()){
          if(!target.getAdducts().containsKey(entry.getKey())){
          target.addAdduct(entry.getKey(), entry.getValue());

          // Transfer XIC datasets
          AdductXICDataSet xic = source.getAdductXicSet(entry.getKey());
          if(xic != null){
            target.addAdductXIC(entry.getKey(), xic);
          }
          }
        }

        for(Map.Entry<Fragment, FeatureChromatogramCollection> entry : source.getFragments().entrySet()){
          if(!target.getFragments().containsKey(entry.getKey())){
          target.addFragment(entry.getKey(), entry.getValue());

          FragmentXICDataSet xic = source.getFragmentXicSet(entry.getKey());
          if(xic != null){
            target.addFragmentXIC(entry.getKey(), xic);
          }
          }
        }

        // MS/MS scans are checked apart from the adduct map, so the target can receive a scan for
        // an adduct whose chromatograms it already had.
        for(Map.Entry<Adduct, Scan> msmsEntry : source.getAdductMSMSMap().entrySet()){
          if(!target.getAdductMSMSMap().containsKey(msmsEntry.getKey())){
            target.setMsMsForAdduct(msmsEntry.getKey(), msmsEntry.getValue());
          }
        }

        // The source is deleted only after all of its content has been copied into the target.
        ClusterFinderCore.getCurrentProject().removeCompoundFeatureFromTree(source);
        ClusterFinderCore.getCurrentProject().deleteCompoundFeature(source);
      }

      // Refresh tree and select the merged feature
      ProjectTreeModel model = (ProjectTreeModel) tree.getModel();
      // Removing and re-adding the target rebuilds its node, so the tree shows the merged content;
      // the new node is then looked up and selected.
      model.removeObject(target);
      model.addObject(target);

      DefaultMutableTreeNode targetNode = model.getNodeForObject(target);
      if(targetNode != null){
        TreePath targetPath = new TreePath(model.getPathToRoot(targetNode));
        tree.setSelectionPath(targetPath);
        tree.scrollPathToVisible(targetPath);
      }
    }
  }

  /**
   * Sets each selected feature to not detected; running it again does not undo this.
   */
  private void markFeatureNotFound(){
    CompoundFeature[] selectedFeatures = tree.getSelectedObjects(CompoundFeature.class);
    for(CompoundFeature cf : selectedFeatures){
      cf.setDetected(false);
    }
  }

  /**
   * Each feature is flipped on its own, so in a mixed selection flagged features become unflagged
   * and the others become flagged.
   */
  private void toggeFeatureFlag(){
    CompoundFeature[] selectedFeatures = tree.getSelectedObjects(CompoundFeature.class);
    for(CompoundFeature cf : selectedFeatures){
      if(cf.isFlagged()){ cf.setFlagged(false); }else{ cf.setFlagged(true);}
    }

  }

  /**
   * Remove peaklist contextual menu action
   */
  private void removePeaklist(){
    // No confirmation is asked, and peak lists are removed only from the tree model; no project
    // method is called here.
    PeakList[] selectedPeakLists = tree.getSelectedObjects(PeakList.class);		   
    for(PeakList peakList: selectedPeakLists){
      ((ProjectTreeModel) tree.getModel()).removeObject(peakList);
    }
    ClusterFinderCore.getDesktop().getMainPanel().getRawDataOverviewPanel().reloadTree();
  }

  /**
   * Remove spectrum contextual menu action
   */
  private void removeSpectrum(){
    // Each spectrum leaves the tree and then the project's list for its data file's acquisition
    // method, after a confirmation.
    int choice = MessageBox.showChoiceMsg("Are you sure you want to remove selected spectra?");
    if(choice == 0){
      ClusterFinderProjectImpl currentProject = (ClusterFinderProjectImpl) ClusterFinderCore.getCurrentProject();
      AveragedMassSpectrum[] selectedSpectra = tree.getSelectedObjects(AveragedMassSpectrum.class);					
      
      for(AveragedMassSpectrum avms : selectedSpectra ){
        currentProject.removeAverageSpectrumFromTree(avms);
        // The list is looked up by the spectrum's data file's acquisition method, which is the key
        // the average spectrum map uses here.
        currentProject.getAverageSpectrumMap().get(avms.getDataFile().getAcquisitionMethod()).remove(avms);	
      }
      ClusterFinderCore.getDesktop().getMainPanel().getDataExaminerPanel().reloadTree();
    }
  }

  /**
   * Remove chromatogram contextual menu action
   */
  private void removeChromatogram(){
    // Works like removeSpectrum, but for chromatograms and the project's chromatogram map.
    int choice = MessageBox.showChoiceMsg("Are you sure you want to remove selected chromatogram(s)?");

    // Remove chromatograms
    if(choice == 0){
      ClusterFinderProjectImpl currentProject = (ClusterFinderProjectImpl) ClusterFinderCore.getCurrentProject();
      XICDataSet[] selectedChromatograms = tree.getSelectedObjects(XICDataSet.class);
      for(XICDataSet xicSet : selectedChromatograms){
        currentProject.removeChromatogramFromTree(xicSet); 
        currentProject.getChromatogramMap().get(xicSet.getDataFile().getAcquisitionMethod()).remove(xicSet);	
      }
      ClusterFinderCore.getDesktop().getMainPanel().getDataExaminerPanel().reloadTree();
    }
  }

  /**
   * Remove a dataset from the project tree/datastructure
   */
  private void removeFile(){
    // After confirmation, files are removed through removeFileFromTree only; then the raw data
    // overview tree is reloaded.
    int choice = MessageBox.showChoiceMsg("Are you sure you want to remove selected file(s)?"+
        "\nIf you have processed data this may prevent further analysis.");
    if(choice == 0){
      RawDataFile[] selectedFiles = tree.getSelectedObjects(RawDataFile.class);
      for(RawDataFile file : selectedFiles){
        ClusterFinderCore.getCurrentProject().removeFileFromTree(file);
      }
      ClusterFinderCore.getDesktop().getMainPanel().getRawDataOverviewPanel().reloadTree();
    }
  }

  /**
   * Popup triggers are checked on both press and release, because Swing platforms differ in which
   * of the two events reports isPopupTrigger.
   */
  @Override
  public void mousePressed(MouseEvent e){
    //Right click context menu
    if(e.isPopupTrigger()){
      handlePopupTriggerEvent(e);
    }

    //Double click events
    if (e.getClickCount() == 2 && e.getButton() == 1) {  		
      handleDoubleClickEvent(e);
    }
  }

  /**
   * Second half of the popup check; on platforms where the release is the trigger, the menu opens
   * here.
   */
  public void mouseReleased(MouseEvent e){
    if(e.isPopupTrigger()){
      handlePopupTriggerEvent( e);
    }
  }


  /**
   * Keeps the functionality for popup triggers events. If something needs to be added to the context menu
   * handle it here.
   */
  private void handlePopupTriggerEvent(MouseEvent e){

    //check if we clicked on a object in the tree
    TreePath clickedPath = tree.getPathForLocation(e.getX(), e.getY());
    // A click on empty space below or beside the rows finds no path and shows no menu.
    if(clickedPath == null){ return; }

    //Get object at the clicked position in the tree
    DefaultMutableTreeNode node = (DefaultMutableTreeNode) clickedPath.getLastPathComponent();
    Object clickedObject = node.getUserObject();


    // The type checks are independent ifs, so an object that matched more than one type would open
    // more than one menu.
    if(clickedObject instanceof RawDataFile){
      dataFilePopupMenu.show(e.getComponent(),e.getX(),e.getY());
    }

    if(clickedObject instanceof XICDataSet){
      chomatogramPopupMenu.show(e.getComponent(),e.getX(),e.getY());
    }

    if(clickedObject instanceof PeakList){
      peakListPopupMenu.show(e.getComponent(),e.getX(),e.getY());
    }

    if(clickedObject instanceof AveragedMassSpectrum){
      userSpectrumPopupMenu.show(e.getComponent(),e.getX(),e.getY());
    }

    if(clickedObject instanceof CompoundFeature){
      // Enable merge only when multiple features are selected
      CompoundFeature[] selected = tree.getSelectedObjects(CompoundFeature.class);
      // Merging needs at least two selected features, so the item is disabled for a single
      // selection.
      mergeCompoundFeatures.setEnabled(selected.length >= 2);
      compoundFeaturePopupMenu.show(e.getComponent(),e.getX(),e.getY());
    }

    // The sort menu only exists in MLSDiscovery run mode
    if(sortPopupMenu != null && (node.equals(tree.getModel().getRoot()) ||
        node.equals(((ProjectTreeModel)tree.getModel()).getFeatureCollectionNode())))
    {
      // Shown for the root node or the feature collection node; DefaultMutableTreeNode does not
      // override equals, so both tests compare identity.
      sortPopupMenu.show(e.getComponent(), e.getX(), e.getY());
    }				
  }

  /**
   * Handles double clicks (i.e left-mouse pressed 2 times) on objects in the tree.
   * Currently no action is taken for any object type.
   * @param e
   */
  private void handleDoubleClickEvent(MouseEvent e){
    //check if we clicked on a object in the tree
    TreePath clickedPath = tree.getPathForLocation(e.getX(), e.getY());
    // Double clicks on empty space return early, just as popup triggers do.
    if(clickedPath == null){ return; }

    //Get object at the clicked position in the tree
    DefaultMutableTreeNode node = (DefaultMutableTreeNode) clickedPath.getLastPathComponent();
    // The branches below test the same types as the context menus but run no code.
    Object clickedObject = node.getUserObject();

    if(clickedObject instanceof RawDataFile){
    }

    if(clickedObject instanceof PeakList){
    }
    
    if(clickedObject instanceof AveragedMassSpectrum){
      
    }
    
    if(clickedObject instanceof XICDataSet){
      
    }

  }

}
