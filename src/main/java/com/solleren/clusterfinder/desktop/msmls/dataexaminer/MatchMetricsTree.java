/*
 * Shows how a compound or library feature's adducts and fragments match their peaks, as a
 * two-level Swing tree. Each top-level group node holds a base peak, and its children hold the
 * other peaks or isotopes. setModelFromCompoundFeature and setModelFromLibraryFeature each build a
 * new tree model whose user objects are PeakTreeNode values, and PeakCellRenderer turns those into
 * row text. The compound feature loaded last is kept in currentFeature, so the right-click popup
 * can remove the selected group from it, rebuild the tree and then run the onFeatureModified
 * callback. Loading a library feature or clearing the tree sets currentFeature to null, and
 * removal then does nothing.
 */
package com.solleren.clusterfinder.desktop.msmls.dataexaminer;

import com.solleren.clusterfinder.data.Adduct;
import com.solleren.clusterfinder.data.CompoundFeature;
import com.solleren.clusterfinder.data.DataPoint;
import com.solleren.clusterfinder.data.FeatureType;
import com.solleren.clusterfinder.data.Fragment;
import com.solleren.clusterfinder.data.LibraryFeature;
import com.solleren.clusterfinder.data.impl.FeatureChromatogramCollection;
import com.solleren.clusterfinder.data.impl.MsPeak;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.utils.Range;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.openscience.cdk.formula.IsotopeContainer;

public class MatchMetricsTree extends JTree
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * These formats are fetched once, when the class loads, and are shared by every tree and by
	 * its renderer.
	 */
	private static final NumberFormat rtFormat = ClusterFinderCore.getConfiguration().getRTFormat();
    private static final NumberFormat mzFormat = ClusterFinderCore.getConfiguration().getMZFormat();
    private static final NumberFormat riFormat = new DecimalFormat( "###.#" );
    private static final NumberFormat ppmFormat = new DecimalFormat( "##.#" );
    private static final NumberFormat errFormat = new DecimalFormat( "##.#" );
    
    /**
     * Value held as the user object of every non-root node. isGroup marks a group's top node,
     * which is the base peak or the first isotope or data point. type holds a FeatureType name,
     * which the renderer and removal compare against.
     */
    static class PeakTreeNode
    {
        final String type, name;
        /**
         * The loaders store relIntensity as a percent of the group's reference intensity,
         * mzErrorPpm in parts per million, and riError in percentage points; rt is the whole
         * feature's retention time, or 0 for library features.
         */
        final double rt, mz, mzErrorPpm, relIntensity, riError;
        final boolean isGroup;

        PeakTreeNode( String type, String name, double rt, double mz, 
            double mzErrorPpm, double relIntensity, double riError, boolean isGroup )
        {
            this.type = type;
            this.name = name;
            this.rt = rt;
            this.mz = mz;
            this.mzErrorPpm = mzErrorPpm;
            this.relIntensity = relIntensity;
            this.riError = riError;
            this.isGroup = isGroup;
        }
    }
    
    /**
     * Renders PeakTreeNode rows as a bold group line or an indented plain isotope line; the hidden
     * root and any other user object keep the default rendering.
     */
    private static class PeakCellRenderer extends DefaultTreeCellRenderer
    {
        private static final Font BOLD = new Font( "SansSerif", Font.BOLD, 12 );
        private static final Font PLAIN = new Font( "SansSerif", Font.PLAIN, 11 );

        @Override
        public Component getTreeCellRendererComponent( JTree tree, Object value,
            boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus )
        {
            super.getTreeCellRendererComponent( tree, value, sel, expanded, leaf, row, hasFocus );
            Object uo = ( ( DefaultMutableTreeNode ) value ).getUserObject();
            if( !(uo instanceof PeakTreeNode) )
                return this;
            PeakTreeNode n = ( PeakTreeNode ) uo;

            if( n.isGroup )
            {
                setFont( BOLD );
                // Adduct groups get the tag "A"; every other type, including library feature
                // types, is tagged "F".
                String tag = FeatureType.ADDUCT.name().equals( n.type ) ? "A" : "F";
                // Only adduct rows show a ppm error, because fragment rows are always built with
                // zero errors.
                if( FeatureType.ADDUCT.name().equals( n.type ) )
                    setText( String.format( "[%s] %s   RT: %s   m/z: %s   RI: %s   (%s ppm)", 
                        tag, n.name, rtFormat.format( n.rt ), mzFormat.format( n.mz ), 
                        riFormat.format( n.relIntensity ), ppmFormat.format( n.mzErrorPpm ) ) );
                else
                    setText( String.format( "[%s] %s   RT: %s   m/z: %s   RI: %s", 
                        tag, n.name, rtFormat.format( n.rt ), mzFormat.format( n.mz ),
                        riFormat.format( n.relIntensity ) ) );
            }
            else
            {
                setFont( PLAIN );
                // Child rows drop the leaf icon; group rows keep the icon set by the superclass.
                setIcon( null );
                if( FeatureType.ADDUCT.name().equals( n.type ) )
                    setText( String.format( "    +isotope   m/z: %s   RI: %s   (%s ppm)   RI err: %s%%", 
                        mzFormat.format( n.mz ), riFormat.format( n.relIntensity ), 
                        ppmFormat.format( n.mzErrorPpm ), errFormat.format( n.riError ) ) );
                else
                    setText( String.format( "    +isotope   m/z: %s   RI: %s", 
                        mzFormat.format( n.mz ), riFormat.format( n.relIntensity ) ) );
            }

            return this;
        }
    }

    /**
     * The feature that removal edits; null whenever the tree shows nothing editable.
     */
    private CompoundFeature currentFeature;
    private Runnable onFeatureModified; 


    public MatchMetricsTree()
    {
        // Starts with an empty hidden root, so the tree is valid before any load. Root handles let
        // every group show as a top-level row with an expander.
        super( new DefaultMutableTreeNode() );
        setRootVisible( false );
        setShowsRootHandles( true );
        setRowHeight( 20 );
        getSelectionModel().setSelectionMode( TreeSelectionModel.SINGLE_TREE_SELECTION );
        setCellRenderer( new PeakCellRenderer() );

        addMouseListener( new MouseAdapter()
        {
            // Both press and release are checked because platforms differ in which of the two
            // events is the popup trigger.
            @Override public void mousePressed( MouseEvent e ) { if( e.isPopupTrigger() ) showPopup( e ); }
            @Override public void mouseReleased( MouseEvent e ) { if( e.isPopupTrigger() ) showPopup( e ); }
        } );
    }

    public void clearTree()
    {
        currentFeature = null;
        setModel( new DefaultTreeModel( new DefaultMutableTreeNode() ) );
    }

    public void setOnFeatureModified( Runnable callback )
    {
        this.onFeatureModified = callback;
    }

    /**
     * Returns the type of the top-level group the user selected.
     */
    public String getSelectedType()
    {
        return resolveType( getSelectionPath() );
    }

    /**
     * Returns the adduct or fragment name of the selected group, regardless of
     * whether the group node or one of its isotopes is highlighted.
     */
    public String getSelectedName()
    {
        TreePath path = getSelectionPath();
        if( path == null ) return null;
        DefaultMutableTreeNode node = ( DefaultMutableTreeNode ) path.getLastPathComponent();
        if( !( node.getUserObject() instanceof PeakTreeNode) )
            return null;
        PeakTreeNode data = ( PeakTreeNode ) node.getUserObject();

        // if child selected, resolve to parent so name is consistent
        if( !data.isGroup )
        {
            // An isotope's parent is its group node. When the parent carries no PeakTreeNode, as
            // with the hidden root, the node's own name is used.
            DefaultMutableTreeNode parent = ( DefaultMutableTreeNode ) node.getParent();
            if( parent != null && parent.getUserObject() instanceof PeakTreeNode)
                return ( ( PeakTreeNode ) parent.getUserObject() ).name;
        }
        return data.name;
    }
    
    /**
     * Resolves a path to its group's type the same way getSelectedName resolves the name. Returns
     * null for no selection or a node without a PeakTreeNode.
     */
    private String resolveType( TreePath path )
    {
        if( path == null ) return null;
        DefaultMutableTreeNode node = ( DefaultMutableTreeNode ) path.getLastPathComponent();
        if( !( node.getUserObject() instanceof PeakTreeNode) ) return null;
        PeakTreeNode data = ( PeakTreeNode ) node.getUserObject();
        if( !data.isGroup )
        {
            DefaultMutableTreeNode parent = ( DefaultMutableTreeNode ) node.getParent();
            if( parent != null && parent.getUserObject() instanceof PeakTreeNode)
                return ( ( PeakTreeNode ) parent.getUserObject() ).type;
        }
        return data.type;
    }

    // interactions
    private void showPopup( MouseEvent e )
    {
        // Null when the click is not on a row, so no menu appears.
        TreePath path = this.getPathForLocation( e.getX(), e.getY() );
        if( path == null ) return;

        DefaultMutableTreeNode node = ( DefaultMutableTreeNode ) path.getLastPathComponent();
        if( !( node.getUserObject() instanceof PeakTreeNode) ) return;

        PeakTreeNode data = ( PeakTreeNode ) node.getUserObject();

        if( !data.isGroup )
        {
            DefaultMutableTreeNode parentNode = ( DefaultMutableTreeNode ) node.getParent();
            if( parentNode == null || !( parentNode.getUserObject() instanceof PeakTreeNode) ) return;
            
            // A click on an isotope row is redirected to its group, so the menu always acts on a
            // whole group.
            node = parentNode;
            data = ( PeakTreeNode ) node.getUserObject();
            path = new TreePath( node.getPath() );

            if( !data.isGroup ) return;
        }

        // The selection is set because deleteSelectedGroup reads the selection, not the clicked
        // path.
        setSelectionPath( path );

        JPopupMenu popup = new JPopupMenu();
        JMenuItem deleteItem = new JMenuItem( "Remove from feature" );
        deleteItem.addActionListener( ae -> deleteSelectedGroup() );
        popup.add( deleteItem );
        popup.show( this, e.getX(), e.getY() );
    }

    // delete 
    private void deleteSelectedGroup()
    {
        // Does nothing for library features or after clearTree, since both leave currentFeature
        // null.
        if( currentFeature == null ) return;

        String type = getSelectedType();
        String name = getSelectedName();
        if( type == null || name == null ) return;

        if( FeatureType.ADDUCT.name().equals( type ) )
        {
            Adduct toRemove = null;
            // Matches by name and takes the first hit. The removal happens after the loop, so the
            // map is not changed while its key set is being iterated.
            for( Adduct ad : currentFeature.getAdducts().keySet() )
            {
                if( ad.getName().equals( name ) )
                {
                    toRemove = ad;
                    break;
                }
            }
            if( toRemove != null ) currentFeature.getAdducts().remove( toRemove );
        } 
        else if( FeatureType.FRAGMENT.name().equals( type ) )
        {
            Fragment toRemove = null;
            for( Fragment fr : currentFeature.getFragments().keySet() )
            {
                if( fr.getName().equals( name ) )
                {
                    toRemove = fr;
                    break;
                }
            }
            if( toRemove != null ) currentFeature.getFragments().remove( toRemove );
        }

        // Rebuilds the tree from the edited feature before notifying listeners. The new model
        // drops the old selection and expansion state.
        setModelFromCompoundFeature( currentFeature );

        if( onFeatureModified != null )
            onFeatureModified.run();
    }

    // load models
    public void setModelFromCompoundFeature( CompoundFeature cf )
    {
        // Every load builds a fresh root. Groups collect (base m/z, node) pairs, so adducts and
        // fragments can be ordered together at the end.
        currentFeature = cf;

        DefaultMutableTreeNode root = new DefaultMutableTreeNode();
        List<AbstractMap.SimpleEntry<Double, DefaultMutableTreeNode>> groups = new ArrayList<>();

        for( Map.Entry<Adduct, FeatureChromatogramCollection> entry : cf.getAdducts().entrySet() )
        {
            Adduct ad = entry.getKey();
            FeatureChromatogramCollection fcc = entry.getValue();
            // Adducts without an isotope pattern get no group at all.
            if( ad.getIsotopePattern() == null ) continue;

            // The height of the collection's base peak is the denominator for every relative
            // intensity in this group.
            double baseChromIntensity = fcc.getBasePeak().getHeight();
            double monoIsotopeIntensity = ad.getIsotopePattern().getMonoIsotope().getIntensity();
            Map<Range, Double> refPattern = new HashMap<>();
            // Each theoretical isotope gets a ±0.1 m/z window and its intensity relative to the
            // monoisotope. For example, an isotope at 301.15 with intensity 40, against a
            // monoisotope of 100, maps [301.05, 301.25] to 0.4.
            for( IsotopeContainer ic : ad.getIsotopePattern().getIsotopes() )
                refPattern.put( new Range( ic.getMass() - 0.1, ic.getMass() + 0.1 ), ic.getIntensity() / monoIsotopeIntensity );

            // base peak first, then by ascending m/z
            List<MsPeak> peaks = new ArrayList<>( fcc.getFeaturePeaks() );
            // The key is false for the base peak and true for the rest, and false sorts first. The
            // base peak therefore creates groupNode before any child is added, and the other peaks
            // follow by ascending m/z of their base data point.
            peaks.sort( Comparator.comparing( (MsPeak p) -> !p.equals( fcc.getBasePeak() ) )
                .thenComparingDouble( p -> p.getBasePeak().getMZ() ) );

            DefaultMutableTreeNode groupNode = null;
            double groupMz = 0;
            for( MsPeak cp : peaks )
            {
                double mzError = 0, relIntensity = 0, riError = 0;
                // A peak whose m/z falls in no window keeps zero error and zero relative
                // intensity.
                for( Map.Entry<Range, Double> en : refPattern.entrySet() )
                {
                    if( en.getKey().contains( cp.getBasePeak().getMZ() ) )
                    {
                        // ppm error = (observed − window centre) / centre × 1e6, and the centre is
                        // the theoretical mass. For example, 301.1506 against 301.1500 gives
                        // 0.0006 / 301.15 × 1e6 ≈ 2.0 ppm.
                        mzError = ( cp.getBasePeak().getMZ() - en.getKey().getAverage() ) / en.getKey().getAverage() * 1e6;
                        relIntensity = cp.getBasePeak().getIntensity() / baseChromIntensity;
                        // The difference, in percentage points, between observed and expected
                        // ratio; the base peak is forced to 0. For example, an observed 0.45
                        // against an expected 0.4 gives 5.0.
                        riError = cp.equals( fcc.getBasePeak() ) ? 0 : ( relIntensity - en.getValue() ) * 100;
                        break;
                    }
                }
                boolean isBase = cp.equals( fcc.getBasePeak() );
                // The node is built with relIntensity scaled to a percent for display.
                PeakTreeNode data = new PeakTreeNode( FeatureType.ADDUCT.name(), ad.getName(), 
                    cf.getRetentionTime(), cp.getBasePeak().getMZ(), mzError, relIntensity * 100, riError, isBase );
                
                // groupMz is the key that orders the groups at the end.
                if( isBase )
                {
                    groupMz = cp.getBasePeak().getMZ();
                    groupNode = new DefaultMutableTreeNode( data );
                }
                else if( groupNode != null ) groupNode.add( new DefaultMutableTreeNode( data ) );
            }
            // If no peak equals the collection's base peak, nothing is added for this adduct.
            if( groupNode != null )
                groups.add( new AbstractMap.SimpleEntry<>( groupMz, groupNode ) );
        }

        // Fragments have no reference pattern, so their errors stay 0 and relative intensity comes
        // from peak heights alone.
        for( Map.Entry<Fragment, FeatureChromatogramCollection> entry : cf.getFragments().entrySet() )
        {
            Fragment fr = entry.getKey();
            FeatureChromatogramCollection fcc = entry.getValue();
            double baseChromIntensity = fcc.getBasePeak().getHeight();

            List<MsPeak> peaks = new ArrayList<>( fcc.getFeaturePeaks() );
            // Unlike adducts, fragment peaks are ordered by the peak's own m/z.
            peaks.sort( Comparator.comparing( (MsPeak p) -> !p.equals( fcc.getBasePeak() ) )
                .thenComparingDouble( MsPeak::getMZ ) );

            DefaultMutableTreeNode groupNode = null;
            double groupMz = 0;
            for( MsPeak msp : peaks )
            {
                boolean isBase = msp.equals( fcc.getBasePeak() );
                double relIntensity = msp.getHeight() / baseChromIntensity * 100;
                PeakTreeNode data = new PeakTreeNode( FeatureType.FRAGMENT.name(), fr.getName(), 
                    cf.getRetentionTime(), msp.getMZ(), 0, relIntensity, 0, isBase );
                
                if( isBase )
                {
                    groupMz = msp.getMZ();
                    groupNode = new DefaultMutableTreeNode( data );
                }
                else if( groupNode != null )
                    groupNode.add( new DefaultMutableTreeNode( data ) );
            }
            if( groupNode != null )
                groups.add( new AbstractMap.SimpleEntry<>( groupMz, groupNode ) );
        }

        // Groups are shown by descending base m/z, with adducts and fragments mixed. For example,
        // a group at 301.1 comes before one at 150.0.
        groups.sort( Map.Entry.<Double, DefaultMutableTreeNode>comparingByKey().reversed() );
        for( AbstractMap.SimpleEntry<Double, DefaultMutableTreeNode> g : groups )
            root.add( g.getValue() );

        setModel( new DefaultTreeModel( root ) );
    }

    /**
     * Builds a read-only tree: currentFeature is cleared, so the removal menu has no effect.
     */
    public void setModelFromLibraryFeature( LibraryFeature lf )
    {
        currentFeature = null;
        DefaultMutableTreeNode root = new DefaultMutableTreeNode();
        List<AbstractMap.SimpleEntry<Double, DefaultMutableTreeNode>> groups = new ArrayList<>();

        for( Adduct ad : lf.getAdducts() )
        {
            DefaultMutableTreeNode groupNode = null;
            double groupMz = 0;
            if( ad.getIsotopePattern() != null )
            {
                List<IsotopeContainer> isotopes = new ArrayList<>( ad.getIsotopePattern().getIsotopes() );
                // The lightest isotope becomes the group node, because isBase is true only while
                // groupNode is still null; heavier isotopes become its children.
                isotopes.sort( Comparator.comparingDouble( IsotopeContainer::getMass ) );
                // Intensities are scaled to the most intense isotope, not to the monoisotope. The
                // 1.0 fallback applies only to an empty list, and then the loop does not run.
                double maxIso = isotopes.stream().mapToDouble( IsotopeContainer::getIntensity ).max().orElse( 1.0 );
                for( IsotopeContainer ic : isotopes )
                {
                    boolean isBase = groupNode == null;
                    double ri = ic.getIntensity() / maxIso * 100;
                    PeakTreeNode data = new PeakTreeNode( lf.getFeatureType().name(), ad.getName(), 
                        0, ic.getMass(), 0, ri, 0, isBase );
                    
                    if( isBase )
                    {
                        groupMz = ic.getMass();
                        groupNode = new DefaultMutableTreeNode( data );
                    }
                    else groupNode.add( new DefaultMutableTreeNode( data ) );
                }
            }
            else if( lf.getMsForAdduct( ad ) != null )
            {
                // Without an isotope pattern, the adduct's stored spectrum is used. Its data
                // points keep their array order, and the first one becomes the group node.
                DataPoint[] dps = lf.getMsForAdduct( ad ).getDataPoints();
                double maxInt = 0;
                for( DataPoint dp : dps ) maxInt = Math.max( maxInt, dp.getIntensity() );
                for( DataPoint dp : dps )
                {
                    boolean isBase = groupNode == null;
                    // The guard gives 0 when every intensity is zero, so nothing is divided by
                    // zero.
                    double ri = maxInt > 0 ? dp.getIntensity() / maxInt * 100 : 0;
                    PeakTreeNode data = new PeakTreeNode( lf.getFeatureType().name(), ad.getName(), 
                        0, dp.getMZ(), 0, ri, 0, isBase );
                    
                    if( isBase )
                    {
                        groupMz = dp.getMZ();
                        groupNode = new DefaultMutableTreeNode( data );
                    }
                    else groupNode.add( new DefaultMutableTreeNode( data ) );
                }
            }
            // An adduct with neither a pattern nor a spectrum, or with empty ones, adds no group.
            if( groupNode != null )
                groups.add( new AbstractMap.SimpleEntry<>( groupMz, groupNode ) );
        }

        groups.sort( Map.Entry.<Double, DefaultMutableTreeNode>comparingByKey().reversed() );
        for( AbstractMap.SimpleEntry<Double, DefaultMutableTreeNode> g : groups )
            root.add( g.getValue() );

        setModel( new DefaultTreeModel( root ) );
    }


}
