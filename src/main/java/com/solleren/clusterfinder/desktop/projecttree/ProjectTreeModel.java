/*
 * Keeps a Swing tree of a project's raw data files, chromatograms, averaged spectra, peak lists
 * and compound features, in one of two layouts chosen by sortType. In file layout each file node
 * gets fixed folders, and other objects are placed under the file node their data file equals. In
 * type layout objects share folders, features are grouped into bins by compound name, and a
 * childless copy of each feature also sits under its file node. addObject dispatches on runtime
 * type and the current layout, removeObject detaches nodes and prunes the lookups, and the getters
 * read objects back from whichever layout sortType names. A user-object-to-node table, the bin map
 * and the per-file-copy map are shared by all of these; data files must be added before the
 * objects that attach to them, and sortByFile and sortByType snapshot, clear and rebuild
 * everything.
 */
package com.solleren.clusterfinder.desktop.projecttree;

import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.data.Adduct;
import com.solleren.clusterfinder.data.AdductXICCollection;
import com.solleren.clusterfinder.data.CompoundFeature;
import com.solleren.clusterfinder.data.Fragment;
import com.solleren.clusterfinder.data.PeakList;
import com.solleren.clusterfinder.data.PeakListRow;
import com.solleren.clusterfinder.data.RawDataFile;
import com.solleren.clusterfinder.data.Scan;
import com.solleren.clusterfinder.data.impl.AveragedFeatureMassSpectrum;
import com.solleren.clusterfinder.data.impl.AveragedMassSpectrum;
import com.solleren.clusterfinder.desktop.visualization.datasets.AdductXICDataSet;
import com.solleren.clusterfinder.desktop.visualization.datasets.FragmentXICDataSet;
import com.solleren.clusterfinder.desktop.visualization.datasets.XICDataSet;
import com.solleren.clusterfinder.project.ClusterFinderProject;
import com.solleren.clusterfinder.project.impl.ClusterFinderProjectImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Structural changes go through insertNodeInto and removeNodeFromParent, which fire the events a
 * JTree listens to; the rebuild methods also edit nodes directly and so finish with a reload.
 */
public class ProjectTreeModel extends DefaultTreeModel
{

    public static final String dataFilesNodeName = "Files";
    public static final String featureCollectionNodeName = "Compound features";
    public static final String iroaCollectionNodeName = "IROA features";
    public static final String chromatogramNodeName = "Chromatograms";
    public static final String scansNodeName = "Scans";
    public static final String avgMsNodeName = "User spectra";
    private ProjectTreeNode dataFilesNode;
    private ProjectTreeNode chromatogramNode;
    private final ProjectTreeNode featureCollectionNode;
    private final ProjectTreeNode iroaCollectionNode;
    private ProjectTreeNode avgMsNode;
    /**
     * Maps each added user object to its node: addObject uses it to ignore duplicates,
     * removeObject to find what to detach, and getNodeForObject to answer lookups. A feature's
     * compound chromatogram set and average spectrum are keyed to the feature node itself, not to
     * the child nodes that display them. Being a Hashtable, it throws on null keys, so null cannot
     * be added or looked up.
     */
    private Hashtable<Object, DefaultMutableTreeNode> treeObjects;
    /**
     * Type layout only: one bin node per exact preferred compound name. Keys are case-sensitive
     * while bin order ignores case, so "Glucose" and "glucose" get two separate bins.
     */
    private final HashMap<String, DefaultMutableTreeNode> compoundBinNodes = new HashMap<>();
    /**
     * Type layout only: the extra leaf that repeats a feature under its data file node. It cannot
     * go in treeObjects, because that key already points at the feature's node inside its bin.
     */
    private final HashMap<CompoundFeature, DefaultMutableTreeNode> fileListNodes = new HashMap<>();
    /**
     * Bins made by addRawDataFileUnderMethod, kept in the order each method was first seen, which
     * is also their order at the end of the root.
     */
    private final LinkedHashMap<AcquisitionMethod, DefaultMutableTreeNode> methodBinNodes = new LinkedHashMap<>();
    private DefaultMutableTreeNode rootNode;
    private Set<PeakList> peakLists;
    /**
     * Read at call time by every add and get method, so the layout of existing nodes and this flag
     * must agree.
     */
    private ProjectTreeSortType sortType = ProjectTreeSortType.BY_TYPE;
    /**
     * When true, type layout and method bins hang every scan directly under its file node. It is
     * read while a file is added, so changing it affects only files added later.
     */
    private boolean includeScanNodesInTypeMode = false;
    public void setIncludeScanNodesInTypeMode(boolean include) { this.includeScanNodesInTypeMode = include; }
    /**
     * False keeps compound bins alphabetical through findAlphaInsertIndex; true appends each new
     * bin after the feature folder's last child.
     */
    private boolean appendBinNodes = false;
    public void setAppendBinNodes(boolean append) { this.appendBinNodes = append; }

    /**
     * The root node holds the project, and only the Files folder is attached to it, at index 0.
     * The other folder nodes are built here and kept for the model's life; the sort methods empty
     * and reattach them rather than create new ones.
     */
    public ProjectTreeModel(ClusterFinderProject acsProject)
    {
        super(new DefaultMutableTreeNode(acsProject));
        dataFilesNode = new ProjectTreeNode(dataFilesNodeName);
        chromatogramNode = new ProjectTreeNode(chromatogramNodeName);
        featureCollectionNode = new ProjectTreeNode(featureCollectionNodeName);
        iroaCollectionNode = new ProjectTreeNode("IROA features");
        avgMsNode = new ProjectTreeNode(avgMsNodeName);
        treeObjects = new Hashtable<>();
        // Cached once; getRoot is overridden to return it with the narrower type.
        rootNode = (DefaultMutableTreeNode) super.getRoot();
        this.insertNodeInto(dataFilesNode, rootNode, 0);
        peakLists = new HashSet<>();
        sortType = ProjectTreeSortType.BY_TYPE;
    }

    /**
     * Same setup as the project constructor, with a newly built project implementation as the root
     * object.
     */
    public ProjectTreeModel()
    {
        super(new DefaultMutableTreeNode(new ClusterFinderProjectImpl()));
        dataFilesNode = new ProjectTreeNode(dataFilesNodeName);
        chromatogramNode = new ProjectTreeNode(chromatogramNodeName);
        featureCollectionNode = new ProjectTreeNode(featureCollectionNodeName);
        iroaCollectionNode = new ProjectTreeNode("IROA features");
        avgMsNode = new ProjectTreeNode(avgMsNodeName);
        treeObjects = new Hashtable<>();
        rootNode = (DefaultMutableTreeNode) super.getRoot();
        this.insertNodeInto(dataFilesNode, rootNode, 0);
        peakLists = new HashSet<>();
        sortType = ProjectTreeSortType.BY_TYPE;
    }

    /**
     * Adds a module object (e.g. peak list, feature list) to the tree
     *
     * @param object module object
     */
    public void addObject(Object object)
    {

        // An object equal to one already added is ignored, so it gets only one node. The type
        // checks are independent, so an object of several listed types is added by each matching
        // method, and an object of none of them is ignored.
        if (!treeObjects.containsKey(object))
        {
            if (object instanceof PeakList)
            {
                addPeakList((PeakList) object);
            }
            if (object instanceof XICDataSet)
            {
                addChromatogram((XICDataSet) object);
            }
            if (object instanceof AveragedMassSpectrum)
            {
                addAvgSpectrum((AveragedMassSpectrum) object);
            }
            if (object instanceof CompoundFeature)
            {
                addCompoundFeature((CompoundFeature) object);
            }
            if (object instanceof RawDataFile)
            {
                addRawDataFile((RawDataFile) object);
            }
        }
    }

    /**
     * Builds the node for one feature with its fixed children: chromatogram at 0, averaged
     * spectrum at 1, a folder of adduct and then fragment XICs at 2, and an MS/MS scan appended
     * last when one exists. File layout puts the node in the Compound features folder of the
     * matching file node. Type layout puts it in a bin named after the compound and, if the file
     * node exists, adds a childless copy under that file node.
     */
    private void addCompoundFeature(CompoundFeature cf)
    {

        if (sortType.equals(ProjectTreeSortType.BY_FILE))
        {
            DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(cf);
            treeObjects.put(cf, newNode);

            // Relies on addRawDataFile having given each file node its folders at fixed indices,
            // with Compound features at index 2.
            int childrenCount = this.getChildCount(dataFilesNode);

            for (int j = 0; j < childrenCount; j++)
            {

                DefaultMutableTreeNode child = (DefaultMutableTreeNode) this
                        .getChild(dataFilesNode, j);

                // Check if the parent data file matches this feature's data file

                if (cf.getDataFile().equals((RawDataFile) child.getUserObject()))
                {

                    // Insert the new feature in this data file's feature node
                    int childCount = this.getChildCount(child.getChildAt(2));
                    this.insertNodeInto(newNode, (MutableTreeNode) child.getChildAt(2),
                            childCount);

                    // Add the compound chromatogram
                    DefaultMutableTreeNode xicNode = new DefaultMutableTreeNode(
                            cf.getCompoundChromatogramSet());
                    // Keyed to the feature node, not xicNode, so a lookup of the chromatogram set
                    // yields the feature; the same holds for the average spectrum below.
                    treeObjects.put(cf.getCompoundChromatogramSet(), newNode);
                    this.insertNodeInto(xicNode, newNode, 0);

                    // Add the compound average spectrum
                    AveragedFeatureMassSpectrum avgms = cf.getAverageUnderlyingMs();
                    DefaultMutableTreeNode favgmsNode = new DefaultMutableTreeNode(avgms);
                    treeObjects.put(avgms, newNode);
                    this.insertNodeInto(favgmsNode, newNode, 1);

                    // Add the adduct XICs
                    AdductXICCollection xicCollection = new AdductXICCollection();
                    DefaultMutableTreeNode adductXicFolderNode = new DefaultMutableTreeNode(
                            xicCollection);
                    // The folder's key is this new collection instance, so only this node can be
                    // found through it.
                    treeObjects.put(xicCollection, adductXicFolderNode);
                    this.insertNodeInto(adductXicFolderNode, newNode, 2);

                    // Shared index for the folder: adducts take the first slots and fragments
                    // follow. For example, two adducts and three fragments land at 0–1 and 2–4.
                    int xicCount = 0;

                    // Key-set order depends on the map, so the keys are copied and sorted to fix
                    // the display order; Arrays.sort needs Adduct, and Fragment below, to be
                    // Comparable.
                    Adduct[] adducts = cf.getAdducts().keySet()
                            .toArray(new Adduct[cf.getAdducts().keySet().size()]);
                    Arrays.sort(adducts);
                    for (Adduct ad : adducts)
                    {
                        AdductXICDataSet xic = cf.getAdductXicSet(ad);
                        DefaultMutableTreeNode adductXicNode = new DefaultMutableTreeNode(xic);
                        this.insertNodeInto(adductXicNode, adductXicFolderNode, xicCount);
                        treeObjects.put(xic, adductXicNode);
                        xicCount++;
                    }

                    // Add the fragment XICs
                    Fragment[] fragments = cf.getFragments().keySet()
                            .toArray(new Fragment[cf.getFragments().keySet().size()]);
                    Arrays.sort(fragments);
                    for (Fragment fr : fragments)
                    {
                        FragmentXICDataSet xic = cf.getFragmentXicSet(fr);
                        DefaultMutableTreeNode fragmentXicNode = new DefaultMutableTreeNode(xic);
                        this.insertNodeInto(fragmentXicNode, adductXicFolderNode, xicCount);
                        treeObjects.put(xic, fragmentXicNode);
                        xicCount++;
                    }
                    // Add the MSMS spectrum
                    addMsMsNode(cf, newNode);
                }
            }
        }
        if (sortType.equals(ProjectTreeSortType.BY_TYPE))
        {
            // Features with the same preferred name share one bin; the first such feature creates
            // it.
            String compoundName = cf.getChemicalEntity().getPreferredName();

            DefaultMutableTreeNode binNode = compoundBinNodes.get(compoundName);
            if (binNode == null) {
                CompoundFeatureBin bin = new CompoundFeatureBin(compoundName);
                binNode = new DefaultMutableTreeNode(bin);
                // Bin position is the end of the folder when appendBinNodes is set, otherwise the
                // alphabetical slot.
                int insertIdx = appendBinNodes
                        ? this.getChildCount(featureCollectionNode)
                        : findAlphaInsertIndex(compoundName);
                this.insertNodeInto(binNode, featureCollectionNode, insertIdx);
                compoundBinNodes.put(compoundName, binNode);
            }

            DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(cf);
            treeObjects.put(cf, newNode);
            // Within a bin, features keep the order they were added.
            this.insertNodeInto(newNode, binNode, this.getChildCount(binNode));

            // The per-file copy is made only when the data file node already exists. It is a
            // separate leaf holding the same feature and is tracked in fileListNodes rather than
            // treeObjects.
            DefaultMutableTreeNode dataFileNode = treeObjects.get(cf.getDataFile());
            if (dataFileNode != null) {
                DefaultMutableTreeNode fileListNode = new DefaultMutableTreeNode(cf);
                fileListNodes.put(cf, fileListNode);
                this.insertNodeInto(fileListNode, dataFileNode, this.getChildCount(dataFileNode));
            }

            // Add the compound chromatogram
            DefaultMutableTreeNode xicNode = new DefaultMutableTreeNode(cf.getCompoundChromatogramSet());
            // Same child layout and keying as file layout: the chromatogram set and average
            // spectrum map to the feature node, and each XIC maps to its own node.
            treeObjects.put(cf.getCompoundChromatogramSet(), newNode);
            this.insertNodeInto(xicNode, newNode, 0);

            // Add the compound average spectrum
            AveragedFeatureMassSpectrum avgms = cf.getAverageUnderlyingMs();
            DefaultMutableTreeNode favgmsNode = new DefaultMutableTreeNode(avgms);
            treeObjects.put(avgms, newNode);
            this.insertNodeInto(favgmsNode, newNode, 1);

            // Add the adduct XICs
            AdductXICCollection xicCollection = new AdductXICCollection();
            DefaultMutableTreeNode adductXicFolderNode = new DefaultMutableTreeNode(
                    xicCollection);
            treeObjects.put(xicCollection, adductXicFolderNode);
            this.insertNodeInto(adductXicFolderNode, newNode, 2);

            int xicCount = 0;

            Adduct[] adducts = cf.getAdducts().keySet()
                    .toArray(new Adduct[cf.getAdducts().keySet().size()]);
            Arrays.sort(adducts);
            for (Adduct ad : adducts)
            {
                AdductXICDataSet xic = cf.getAdductXicSet(ad);
                DefaultMutableTreeNode adductXicNode = new DefaultMutableTreeNode(xic);
                this.insertNodeInto(adductXicNode, adductXicFolderNode, xicCount);
                treeObjects.put(xic, adductXicNode);
                xicCount++;
            }

            // Add the fragment XICs
            Fragment[] fragments = cf.getFragments().keySet()
                    .toArray(new Fragment[cf.getFragments().keySet().size()]);
            Arrays.sort(fragments);
            for (Fragment fr : fragments)
            {
                FragmentXICDataSet xic = cf.getFragmentXicSet(fr);
                DefaultMutableTreeNode fragmentXicNode = new DefaultMutableTreeNode(xic);
                this.insertNodeInto(fragmentXicNode, adductXicFolderNode, xicCount);
                treeObjects.put(xic, fragmentXicNode);
                xicCount++;
            }
            // Add the MSMS spectrum
            addMsMsNode(cf, newNode);
        }

    }

    /**
     * Appends at most one MS/MS scan to the feature node. The primary adduct's scan is preferred;
     * otherwise the first value in the map's iteration order is used, and an empty map adds
     * nothing. The scan node is not entered in treeObjects, so getNodeForObject does not find it.
     */
    private void addMsMsNode(CompoundFeature cf, DefaultMutableTreeNode featureNode) {
        if (cf.getAdductMSMSMap().isEmpty()) return;
        Scan msmsScan = cf.getAdductMSMSMap().get(cf.getPrimaryAdduct());
        if (msmsScan == null) {
            msmsScan = cf.getAdductMSMSMap().values().iterator().next();
        }
        // A map value may itself be null, hence a second check after the fallback.
        if (msmsScan == null) return;
        DefaultMutableTreeNode msmsNode = new DefaultMutableTreeNode(msmsScan);
        this.insertNodeInto(msmsNode, featureNode, this.getChildCount(featureNode));
    }

    /**
     * Returns the index of the first bin whose name is not below the given one when case is
     * ignored, or the child count when there is none. Non-bin children such as peak lists are
     * skipped when comparing but still occupy indices. For example, with bins Alanine and Glucose,
     * "citrate" sorts after Alanine and before Glucose, so the result is 1. An equal name returns
     * that bin's index, which places the new bin before it.
     */
    private int findAlphaInsertIndex(String name) {
        int count = this.getChildCount(featureCollectionNode);
        for (int i = 0; i < count; i++) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) this.getChild(featureCollectionNode, i);
            if (child.getUserObject() instanceof CompoundFeatureBin) {
                String binName = ((CompoundFeatureBin) child.getUserObject()).getCompoundName();
                if (name.compareToIgnoreCase(binName) <= 0) {
                    return i;
                }
            }
        }
        return count;
    }

    /**
     * File layout gives each file node four folders at fixed indices: Scans 0, Chromatograms 1,
     * Compound features 2, User spectra 3. The chromatogram, feature and spectrum methods and the
     * getters reach these folders by index, so reordering them breaks those lookups. Type layout
     * adds a bare file node, with scans only when includeScanNodesInTypeMode is set.
     */
    private void addRawDataFile(RawDataFile dataFile)
    {
        if (sortType.equals(ProjectTreeSortType.BY_FILE))
        {

            // Create a node for the data file
            DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(dataFile);
            treeObjects.put(dataFile, newNode);

            // Insert the new data file node
            int childCount = this.getChildCount(dataFilesNode);
            this.insertNodeInto(newNode, dataFilesNode, childCount);

            // Add the scan folder
            DefaultMutableTreeNode scanCollectionNode = new DefaultMutableTreeNode(scansNodeName);
            this.insertNodeInto(scanCollectionNode, newNode, 0);

            // Add the chromatogram folder
            DefaultMutableTreeNode chromatogramCollectionNode = new DefaultMutableTreeNode(chromatogramNodeName);
            this.insertNodeInto(chromatogramCollectionNode, newNode, 1);

            // Add the compound feature folder
            DefaultMutableTreeNode featureCollectionNodeLocal = new DefaultMutableTreeNode(featureCollectionNodeName);
            this.insertNodeInto(featureCollectionNodeLocal, newNode, 2);

            DefaultMutableTreeNode userSpectarNode = new DefaultMutableTreeNode(avgMsNodeName);
            this.insertNodeInto(userSpectarNode, newNode, 3);

            // Add all scans
            Scan scan;
            // Scans are added in the order of the returned scan numbers, one leaf each, and each
            // is keyed so it can be found or removed on its own.
            int[] scanNumbers = dataFile.getScanNumbers();
            for (int i = 0; i < scanNumbers.length; i++)
            {
                scan = dataFile.getScan(scanNumbers[i]);
                DefaultMutableTreeNode scanNode = new DefaultMutableTreeNode(scan);
                treeObjects.put(scan, scanNode);
                this.insertNodeInto(scanNode, scanCollectionNode, i);
            }
        }

        if (sortType.equals(ProjectTreeSortType.BY_TYPE))
        {

            // Create a node for the data file
            DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(dataFile);
            treeObjects.put(dataFile, newNode);

            // Insert the new data file node
            this.insertNodeInto(newNode, dataFilesNode, this.getChildCount(dataFilesNode));
            // Scans go straight under the file node, after any nodes already there.
            if (includeScanNodesInTypeMode) {
                // Add all scans
                Scan scan;
                int[] scanNumbers = dataFile.getScanNumbers();
                for (int i = 0; i < scanNumbers.length; i++)
                {
                    scan = dataFile.getScan(scanNumbers[i]);
                    DefaultMutableTreeNode scanNode = new DefaultMutableTreeNode(scan);
                    treeObjects.put(scan, scanNode);
                    this.insertNodeInto(scanNode, newNode, this.getChildCount(newNode));
                }
            }
        }
    }

    /**
     * Adds a RawDataFile to the model under a method bin node.
     * Removes dataFilesNode from the root if present.
     */
    public void addRawDataFileUnderMethod(RawDataFile dataFile, AcquisitionMethod method) {
        // Returns early for a file already present in any layout, because the lookup table is
        // shared by all of them.
        if (treeObjects.containsKey(dataFile)) {
            return;
        }
        // Method bins replace the Files folder at the root. getDataFiles reads only the Files
        // folder, so files added here are not returned by it.
        if (dataFilesNode.getParent() != null) {
            this.removeNodeFromParent(dataFilesNode);
        }
        // One bin per method, matched by the map's equality; new bins go after all existing root
        // children.
        DefaultMutableTreeNode methodNode = methodBinNodes.get(method);
        if (methodNode == null) {
            methodNode = new DefaultMutableTreeNode(method);
            this.insertNodeInto(methodNode, rootNode, this.getChildCount(rootNode));
            methodBinNodes.put(method, methodNode);
        }
        DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(dataFile);
        treeObjects.put(dataFile, newNode);
        this.insertNodeInto(newNode, methodNode, this.getChildCount(methodNode));

        if (includeScanNodesInTypeMode) {
            Scan scan;
            int[] scanNumbers = dataFile.getScanNumbers();
            for (int i = 0; i < scanNumbers.length; i++) {
                scan = dataFile.getScan(scanNumbers[i]);
                DefaultMutableTreeNode scanNode = new DefaultMutableTreeNode(scan);
                treeObjects.put(scan, scanNode);
                this.insertNodeInto(scanNode, newNode, this.getChildCount(newNode));
            }
        }
    }

    /**
     * A live view of the map's values in first-seen order, so it reflects bins added later.
     */
    public Collection<DefaultMutableTreeNode> getMethodBinNodes() {
        return methodBinNodes.values();
    }

    /**
     * File layout puts the spectrum in the User spectra folder (index 3) of the file node whose
     * object equals the spectrum's data file. Type layout appends it to the shared user spectra
     * folder.
     */
    private void addAvgSpectrum(AveragedMassSpectrum avgms)
    {
        if (sortType.equals(ProjectTreeSortType.BY_FILE))
        {
            DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(avgms);
            treeObjects.put(avgms, newNode);

            int childrenCount = this.getChildCount(dataFilesNode);

            for (int j = 0; j < childrenCount; j++)
            {

                DefaultMutableTreeNode child = (DefaultMutableTreeNode) this
                        .getChild(dataFilesNode, j);

                // Check if the spectrum's data file belongs to this node

                if (avgms.getDataFile().equals((RawDataFile) child.getUserObject()))
                {

                    // Insert the new AvgSpec in this data file's user spectra node
                    int childCount = this
                            .getChildCount(child.getChildAt(3));
                    this.insertNodeInto(newNode, (MutableTreeNode) child.getChildAt(3),
                            childCount);
                }
            }
        }

        if (sortType.equals(ProjectTreeSortType.BY_TYPE))
        {
            DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(avgms);
            treeObjects.put(avgms, newNode);
            this.insertNodeInto(newNode, avgMsNode, this.getChildCount(avgMsNode));
        }

    }

    /**
     * File layout puts the XIC in the Chromatograms folder (index 1) of the matching file node.
     * Type layout appends it to the shared chromatogram folder.
     */
    private void addChromatogram(XICDataSet xic)
    {

        if (sortType.equals(ProjectTreeSortType.BY_FILE))
        {
            DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(xic);
            treeObjects.put(xic, newNode);

            int childrenCount = this.getChildCount(dataFilesNode);

            for (int j = 0; j < childrenCount; j++)
            {

                DefaultMutableTreeNode child = (DefaultMutableTreeNode) this
                        .getChild(dataFilesNode, j);

                // Check if the data file of the chromatogram belongs to this
                // node

                if (xic.getDataFile().equals((RawDataFile) child.getUserObject()))
                {

                    // Insert the new XIC in this data file's chromatogram node
                    int childCount = this
                            .getChildCount(child.getChildAt(1));
                    this.insertNodeInto(newNode, (MutableTreeNode) child.getChildAt(1),
                            childCount);
                }
            }
        }

        if (sortType.equals(ProjectTreeSortType.BY_TYPE))
        {
            DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(xic);
            treeObjects.put(xic, newNode);
            this.insertNodeInto(newNode, chromatogramNode,
                    this.getChildCount(chromatogramNode));
        }
    }

    /**
     * Adds a node for the list and one child per row in row order, with each row keyed so it can
     * be looked up later.
     */
    private void addPeakList(PeakList peakList)
    {

        if (sortType.equals(ProjectTreeSortType.BY_FILE))
        {
            DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(peakList);
            treeObjects.put(peakList, newNode);

            int childrenCount = this.getChildCount(dataFilesNode);

            for (int j = 0; j < childrenCount; j++)
            {

                DefaultMutableTreeNode child = (DefaultMutableTreeNode) this
                        .getChild(dataFilesNode, j);

                // Only the peak list's first data file is considered

                if (peakList.getRawDataFile(0).equals(
                        (RawDataFile) child.getUserObject()))
                {

                    // Insert the new FeatureList in this data file's child node 4
                    int childCount = this
                            .getChildCount(child.getChildAt(4));
                    this.insertNodeInto(newNode, (MutableTreeNode) child.getChildAt(4),
                            childCount);

                    PeakListRow[] rows = peakList.getRows();
                    for (int i = 0; i < rows.length; i++)
                    {
                        DefaultMutableTreeNode rowNode = new DefaultMutableTreeNode(
                                rows[i]);
                        treeObjects.put(rows[i], rowNode);
                        this.insertNodeInto(rowNode, newNode, i);
                    }
                }

            }
        }

        if (sortType.equals(ProjectTreeSortType.BY_TYPE))
        {
            // Type layout appends the list to the feature folder next to the compound bins;
            // findAlphaInsertIndex skips it when placing bins.
            peakLists.add(peakList);
            DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(peakList);
            treeObjects.put(peakList, newNode);
            this.insertNodeInto(newNode, featureCollectionNode,
                    this.getChildCount(featureCollectionNode));

            PeakListRow[] rows = peakList.getRows();
            for (int i = 0; i < rows.length; i++)
            {
                DefaultMutableTreeNode rowNode = new DefaultMutableTreeNode(
                        rows[i]);
                treeObjects.put(rows[i], rowNode);
                this.insertNodeInto(rowNode, newNode, i);
            }
        }
    }

    /**
     * Removes an object from the tree. If the object is a raw data file, all
     * its children nodes will be removed as well.
     *
     * @param object
     */
    public void removeObject(Object object)
    {

        // Objects that were never added, or were already removed, are ignored.
        if (treeObjects.containsKey(object))
        {

            DefaultMutableTreeNode node = treeObjects.get(object);
            assert node != null;
            // Taken before removal, because removeNodeFromParent clears the node's parent.
            DefaultMutableTreeNode parentBeforeRemoval = (DefaultMutableTreeNode) node.getParent();

            // A leaf has no descendants, so only its own key, removed below, needs dropping.
            if (!node.isLeaf())
            {

                // depthFirstEnumeration is post-order, so it visits every descendant and then this
                // node itself. Each visited user object, except a feature's per-file copy, is
                // dropped from the lookup, including keys
                // such as a feature's chromatogram set that map to the feature node rather than to
                // their own node.
                Enumeration e = node.depthFirstEnumeration();
                while (e.hasMoreElements())
                {
                    DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) e
                            .nextElement();
                    Object nodeObject = childNode.getUserObject();
                    // A per-file copy shares its user object with the feature's node in a bin.
                    // Removing that key here would drop the bin node's entry, so only the copy's
                    // own map entry is removed. This happens when a data file is removed in type
                    // layout: its copies go, and the bin nodes stay.
                    if (fileListNodes.get(nodeObject) == childNode)
                    {
                        fileListNodes.remove(nodeObject);
                        continue;
                    }
                    treeObjects.remove(nodeObject);
                }
            }

            // A node with no parent is already off the tree, and removeNodeFromParent throws on
            // such nodes.
            if (node.getParent() != null)
            {
                this.removeNodeFromParent(node);
            }
            treeObjects.remove(object);

            // For example, if bin Glucose holds one feature, removing that feature leaves the bin
            // empty. The bin is detached and its name freed, so the next Glucose feature creates a
            // new bin.
            if (parentBeforeRemoval != null
                    && parentBeforeRemoval.getUserObject() instanceof CompoundFeatureBin
                    && parentBeforeRemoval.getChildCount() == 0) {
                String binName = ((CompoundFeatureBin) parentBeforeRemoval.getUserObject()).getCompoundName();
                compoundBinNodes.remove(binName);
                if (parentBeforeRemoval.getParent() != null) {
                    this.removeNodeFromParent(parentBeforeRemoval);
                }
            }
            // A feature's per-file copy sits under its data file, elsewhere in the tree, so it is
            // removed separately.
            if (object instanceof CompoundFeature) {
                DefaultMutableTreeNode fileListNode = fileListNodes.remove(object);
                if (fileListNode != null && fileListNode.getParent() != null) {
                    this.removeNodeFromParent(fileListNode);
                }
            }
        }
    }

    /**
     * Reads the direct children of the Files folder in tree order; in both layouts these are the
     * file nodes. Files placed under method bins are not included.
     */
    public synchronized RawDataFile[] getDataFiles()
    {
        int childrenCount = this.getChildCount(dataFilesNode);
        RawDataFile[] result = new RawDataFile[childrenCount];
        DefaultMutableTreeNode child;

        for (int j = 0; j < childrenCount; j++)
        {
            child = (DefaultMutableTreeNode) this.getChild(dataFilesNode, j);
            result[j] = (RawDataFile) child.getUserObject();
        }

        return result;
    }

    public synchronized PeakList[] getPeakLists()
    {
        ArrayList<PeakList> plList = new ArrayList<>();
        // Collects from the fifth child of each file node. Any exception while reaching that child
        // leaves child null, and that file then adds no peak lists.
        if (sortType.equals(ProjectTreeSortType.BY_FILE))
        {
            int childrenCount = this.getChildCount(dataFilesNode);
            DefaultMutableTreeNode peakListNode;
            DefaultMutableTreeNode child1;

            for (int j = 0; j < childrenCount; j++)
            {
                TreeNode child = null;
                int listCount = 0;
                try
                {
                    child1 = (DefaultMutableTreeNode) this.getChild(dataFilesNode, j);
                    child = child1
                            .getChildAt(4);
                } catch (Exception e)
                {
                }
                if (child != null)
                {
                    listCount = this.getChildCount(child);
                }

                for (int i = 0; i < listCount; i++)
                {
                    peakListNode = (DefaultMutableTreeNode) this.getChild(child, i);
                    PeakList peakList = (PeakList) peakListNode
                            .getUserObject();
                    plList.add(peakList);
                }
            }
        }
        if (sortType.equals(ProjectTreeSortType.BY_TYPE))
        {

            int childrenCount = this.getChildCount(featureCollectionNode);
            DefaultMutableTreeNode child;

            for (int j = 0; j < childrenCount; j++)
            {
                child = (DefaultMutableTreeNode) this.getChild(featureCollectionNode,
                        j);
                // The feature folder also holds compound bins, so only children holding a PeakList
                // are taken.
                if (child.getUserObject() instanceof PeakList)
                {
                    plList.add((PeakList) child.getUserObject());
                }
            }
        }

        return plList.toArray(new PeakList[plList.size()]);
    }

    /**
     * Reads folder 1 of each file node in file layout, or the shared chromatogram folder in type
     * layout. XICs hanging under feature nodes are not collected.
     */
    public synchronized XICDataSet[] getXics()
    {

        ArrayList<XICDataSet> xics = new ArrayList<>();

        if (sortType.equals(ProjectTreeSortType.BY_FILE))
        {
            int childrenCount = this.getChildCount(dataFilesNode);
            DefaultMutableTreeNode xicNode;

            for (int j = 0; j < childrenCount; j++)
            {

                TreeNode child = ((DefaultMutableTreeNode) this.getChild(dataFilesNode, j))
                        .getChildAt(1);
                int listCount = this.getChildCount(child);

                for (int i = 0; i < listCount; i++)
                {
                    xicNode = (DefaultMutableTreeNode) this.getChild(child, i);
                    XICDataSet xic = (XICDataSet) xicNode
                            .getUserObject();
                    xics.add(xic);
                }

            }

        }

        if (sortType.equals(ProjectTreeSortType.BY_TYPE))
        {

            int childrenCount = this.getChildCount(chromatogramNode);
            DefaultMutableTreeNode child;

            for (int j = 0; j < childrenCount; j++)
            {

                child = (DefaultMutableTreeNode) this.getChild(chromatogramNode, j);

                xics.add((XICDataSet) child.getUserObject());

            }
        }

        return xics.toArray(new XICDataSet[xics.size()]);
    }

    /**
     * Reads folder 3 of each file node, or the shared user spectra folder. Feature average spectra
     * under feature nodes are not collected.
     */
    public synchronized AveragedMassSpectrum[] getAvgMs()
    {

        ArrayList<AveragedMassSpectrum> spectra = new ArrayList<>();

        if (sortType.equals(ProjectTreeSortType.BY_FILE))
        {
            int childrenCount = this.getChildCount(dataFilesNode);
            DefaultMutableTreeNode msNode;

            for (int j = 0; j < childrenCount; j++)
            {

                TreeNode child = ((DefaultMutableTreeNode) this.getChild(dataFilesNode,
                        j)).getChildAt(3);
                int listCount = this.getChildCount(child);

                for (int i = 0; i < listCount; i++)
                {
                    msNode = (DefaultMutableTreeNode) this.getChild(child, i);
                    AveragedMassSpectrum avgms = (AveragedMassSpectrum) msNode
                            .getUserObject();
                    spectra.add(avgms);
                }

            }

        }

        if (sortType.equals(ProjectTreeSortType.BY_TYPE))
        {

            int childrenCount = this.getChildCount(avgMsNode);
            DefaultMutableTreeNode child;

            for (int j = 0; j < childrenCount; j++)
            {

                child = (DefaultMutableTreeNode) this.getChild(avgMsNode, j);

                spectra
                        .add((AveragedMassSpectrum) child.getUserObject());

            }
        }

        return spectra.toArray(new AveragedMassSpectrum[spectra.size()]);
    }

    /**
     * File layout reads folder 2 of each file node. Type layout reads every child of the feature
     * folder as a bin and takes its children, giving bin order and then insertion order. Per-file
     * copies are not visited, so each feature appears once.
     */
    public synchronized CompoundFeature[] getCpdFeatures()
    {
        ArrayList<CompoundFeature> features = new ArrayList<>();

        if (sortType.equals(ProjectTreeSortType.BY_FILE))
        {
            int childrenCount = this.getChildCount(dataFilesNode);
            DefaultMutableTreeNode featureNode;

            for (int j = 0; j < childrenCount; j++)
            {
                TreeNode child = ((DefaultMutableTreeNode) this.getChild(dataFilesNode,
                        j)).getChildAt(2);
                int listCount = this.getChildCount(child);

                for (int i = 0; i < listCount; i++)
                {
                    featureNode = (DefaultMutableTreeNode) this.getChild(child, i);
                    CompoundFeature feature = (CompoundFeature) featureNode
                            .getUserObject();
                    features.add(feature);
                }

            }

        }

        if (sortType.equals(ProjectTreeSortType.BY_TYPE))
        {

            // Bins under Compound Features, each bin contains CompoundFeature nodes
            int binCount = this.getChildCount(featureCollectionNode);
            for (int j = 0; j < binCount; j++)
            {
                DefaultMutableTreeNode binNode = (DefaultMutableTreeNode) this.getChild(featureCollectionNode, j);
                int featureCount = this.getChildCount(binNode);
                for (int k = 0; k < featureCount; k++)
                {
                    DefaultMutableTreeNode featureNode = (DefaultMutableTreeNode) this.getChild(binNode, k);
                    features.add((CompoundFeature) featureNode.getUserObject());
                }
            }
        }

        return features.toArray(new CompoundFeature[features.size()]);
    }

    /**
     * The node keeps its user object; the edited text is applied as a new name to a data file or
     * peak list, and other node kinds ignore the edit. A value that is not a String fails the cast
     * with ClassCastException.
     */
    @Override
    public void valueForPathChanged(TreePath path, Object value)
    {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) path
                .getLastPathComponent();
        Object object = node.getUserObject();

        // Update name of data file or peak list
        String newName = (String) value;
        if (object instanceof RawDataFile)
        {
            RawDataFile df = (RawDataFile) object;
            df.setName(newName);
        }

        if (object instanceof PeakList)
        {
            PeakList pl = (PeakList) object;
            pl.setName(newName);
        }
    }

    /**
     * Finds the node by identity rather than equals, then fires a structure change when children
     * may differ or a plain change when only the display does. The root is checked first.
     * Otherwise a breadth-first walk stops at the first match, so where one object sits on two
     * nodes, as a feature and its per-file copy do, only the node met first is refreshed. Objects
     * with no node fire nothing.
     */
    public void notifyObjectChanged(Object object, boolean structureChanged)
    {
        if (rootNode.getUserObject() == object)
        {
            if (structureChanged)
            {
                this.nodeStructureChanged(rootNode);
            } else
            {
                this.nodeChanged(rootNode);
            }
            return;
        }

        Enumeration nodes = rootNode.breadthFirstEnumeration();
        DefaultMutableTreeNode node;

        while (nodes.hasMoreElements())
        {

            node = (DefaultMutableTreeNode) nodes.nextElement();
            if (node.getUserObject() == object)
            {
                if (structureChanged)
                {
                    this.nodeStructureChanged(node);
                } else
                {
                    this.nodeChanged(node);
                }
                return;
            }
        }
    }

    /**
     * Covariant override, so callers get a DefaultMutableTreeNode without casting.
     */
    @Override
    public DefaultMutableTreeNode getRoot()
    {
        return rootNode;
    }

    /**
     * The same folder instance for the model's life; after addRawDataFileUnderMethod it may be
     * detached from the root.
     */
    public ProjectTreeNode getDataFilesNode()
    {
        return dataFilesNode;
    }

    public ProjectTreeSortType getSortType()
    {
        return sortType;
    }

    /**
     * Changes only the flag. Existing nodes stay where they are while add and get methods switch
     * to the new layout, so the sort methods set it themselves after clearing.
     */
    public void setSortType(ProjectTreeSortType sortType)
    {
        this.sortType = sortType;
    }

    // Sorts tree objects with file mode
    public synchronized void sortByFile()
    {
        // The getters run while sortType still names the old layout, so they find objects where
        // they actually sit.
        ArrayList<RawDataFile> dataFiles = new ArrayList<>(
                Arrays.asList(getDataFiles()));
        ArrayList<XICDataSet> chromatograms = new ArrayList<>(
                Arrays.asList(getXics()));
        ArrayList<AveragedMassSpectrum> userSpectra = new ArrayList<>(
                Arrays.asList(getAvgMs()));
        ArrayList<PeakList> plList = new ArrayList<PeakList>();
        ArrayList<CompoundFeature> featureList = new ArrayList<CompoundFeature>(Arrays.asList(getCpdFeatures()));
        // remove all objects from the module tree
        if (dataFiles.size() > 0)
        {
            for (RawDataFile df : dataFiles)
            {
                removeObject(df);
            }
        }

        if (chromatograms.size() > 0)
        {
            for (XICDataSet xic : chromatograms)
            {
                removeObject(xic);
            }
        }

        if (userSpectra.size() > 0)
        {
            for (AveragedMassSpectrum ms : userSpectra)
            {
                removeObject(ms);
            }
        }
        if (plList.size() > 0)
        {
            for (PeakList pl : plList)
            {
                removeObject(pl);
            }
        }
        if (featureList.size() > 0)
        {
            for (CompoundFeature cf : featureList)
            {
                removeObject(cf);
            }
        }

        // Remove all module nodes from model
        dataFilesNode.removeAllChildren();
        chromatogramNode.removeAllChildren();
        avgMsNode.removeAllChildren();
        featureCollectionNode.removeAllChildren();
        getRoot().removeAllChildren();
        // Clear node lookup
        treeObjects.clear();
        compoundBinNodes.clear();
        fileListNodes.clear();
        // re-create DataFile Nodes
        this.insertNodeInto(dataFilesNode, rootNode, 0);
        sortType = ProjectTreeSortType.BY_FILE;

        // Files go first, because the other add methods place objects by finding their file node.
        for (RawDataFile df : dataFiles)
        {
            addObject(df);
        }

        // re-attach all objects to the tree

        for (XICDataSet xic : chromatograms)
        {
            // Chromatograms and spectra whose data file is not among the collected files are
            // dropped instead of re-added.
            if (dataFiles.contains(xic.getDataFile()))
            {
                addObject(xic);
            }
        }
        for (AveragedMassSpectrum ms : userSpectra)
        {
            if (dataFiles.contains(ms.getDataFile()))
            {
                addObject(ms);
            }
        }

        for (PeakList pl : plList)
        {
            addObject(pl);
        }

        for (CompoundFeature cf : featureList)
        {
            addObject(cf);
        }

        // One full structure-change event, so views drop paths made stale by the direct clears.
        this.reload(getRoot());
    }

    // Sorts tree objects with type mode
    public synchronized void sortByType()
    {
        // Same snapshot, clear and rebuild as sortByFile, but each collection is sorted before it
        // is re-added. The element types' natural order therefore becomes the display order.
        ArrayList<RawDataFile> rdf = new ArrayList<RawDataFile>(Arrays.asList(getDataFiles()));
        ArrayList<XICDataSet> chrom = new ArrayList<XICDataSet>(Arrays.asList(getXics()));
        ArrayList<AveragedMassSpectrum> avms = new ArrayList<AveragedMassSpectrum>(Arrays.asList(getAvgMs()));
        ArrayList<CompoundFeature> featureList = new ArrayList<CompoundFeature>(Arrays.asList(getCpdFeatures()));

        ArrayList<PeakList> plList = new ArrayList<PeakList>();
        // sort arrays
        RawDataFile[] dataFiles = rdf.toArray(new RawDataFile[rdf.size()]);
        // Arrays.sort needs each element type to be Comparable; the sorted arrays, not the lists,
        // drive the removal and the re-adds.
        Arrays.sort(dataFiles);

        XICDataSet[] chromatograms = chrom
                .toArray(new XICDataSet[chrom.size()]);
        Arrays.sort(chromatograms);

        AveragedMassSpectrum[] userSpectra = avms
                .toArray(new AveragedMassSpectrum[avms.size()]);
        Arrays.sort(userSpectra);

        CompoundFeature[] msFeatures = featureList.toArray(new CompoundFeature[featureList.size()]);
        Arrays.sort(msFeatures);

        // remove all objects from the module tree

        if (dataFiles.length > 0)
        {
            for (RawDataFile df : dataFiles)
            {
                removeObject(df);
            }
        }

        if (chromatograms.length > 0)
        {
            for (XICDataSet xic : chromatograms)
            {
                removeObject(xic);
            }
        }

        if (userSpectra.length > 0)
        {
            for (AveragedMassSpectrum ms : userSpectra)
            {
                removeObject(ms);
            }
        }
        if (plList.size() > 0)
        {
            for (PeakList pl : plList)
            {
                removeObject(pl);
            }
        }
        if (msFeatures.length > 0)
        {
            for (CompoundFeature cf : msFeatures)
            {
                removeObject(cf);
            }
        }

        // Remove all module nodes from model

        dataFilesNode.removeAllChildren();
        chromatogramNode.removeAllChildren();
        avgMsNode.removeAllChildren();
        featureCollectionNode.removeAllChildren();

        getRoot().removeAllChildren();

        // Clear node lookup and bin lookup
        treeObjects.clear();
        compoundBinNodes.clear();
        fileListNodes.clear();

        // re-create root node
        this.insertNodeInto(dataFilesNode, rootNode, 0);
        // Type layout roots end with Files at 0 and the feature folder at 1.
        this.insertNodeInto(featureCollectionNode, rootNode, 1);

        sortType = ProjectTreeSortType.BY_TYPE;

        // re-attach all objects to the tree

        for (RawDataFile df : dataFiles)
        {
            addObject(df);
        }
        for (XICDataSet xic : chromatograms)
        {
            // The unsorted list holds the same files, so the membership test is not affected by
            // the sorting.
            if (rdf.contains(xic.getDataFile()))
            {
                addObject(xic);
            }
        }

        for (AveragedMassSpectrum ms : userSpectra)
        {
            if (rdf.contains(ms.getDataFile()))
            {
                addObject(ms);
            }
        }

        for (PeakList pl : plList)
        {
            addObject(pl);
        }

        for (CompoundFeature cf : msFeatures)
        {
            // Features arrive sorted, but bins are still placed by findAlphaInsertIndex unless
            // appendBinNodes is set.
            addObject(cf);
        }

        this.reload(getRoot());
    }

    public ProjectTreeNode getCromatogramNode()
    {
        return chromatogramNode;
    }

    public ProjectTreeNode getAvgMsNode()
    {
        return avgMsNode;
    }

    public DefaultMutableTreeNode getNodeForObject(Object object)
    {
        // Returns null for objects never added or already removed. A feature's chromatogram set or
        // average spectrum returns the feature node, while adduct and fragment XICs return their
        // own nodes.
        return this.treeObjects.get(object);
    }

    /**
     * Get the main feature collection node (e.g. Compound Features folder).
     */
    public ProjectTreeNode getFeatureCollectionNode()
    {
        return featureCollectionNode;
    }
}
