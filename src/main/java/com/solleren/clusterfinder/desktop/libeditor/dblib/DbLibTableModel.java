/*
 * Holds one row per LibraryFeature for the library editor table, using a fixed column layout
 * defined by columnArray. createFeatureDataObject turns a feature into a row array by looking up
 * database links, CAS id, carbon count, adduct label, masses and retention time, and
 * addLibraryFeature, updateRow and the library load methods all build their rows through it. The
 * entries in columnArray must stay in the same order as the values in that array, because column
 * class, name and editability are read from columnArray by model index. Callers locate columns by
 * name through getColumnIdex.
 */
package com.solleren.clusterfinder.desktop.libeditor.dblib;

import com.solleren.clusterfinder.data.ChemicalEntity;
import com.solleren.clusterfinder.data.CompoundIdSource;
import com.solleren.clusterfinder.data.CompoundLibrary;
import com.solleren.clusterfinder.data.FeatureType;
import com.solleren.clusterfinder.data.LibraryFeature;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.utils.gui.table.ColumnContext;
import com.solleren.clusterfinder.utils.gui.table.TableCellURLObject;

import java.text.NumberFormat;
import java.util.Date;

import javax.swing.table.DefaultTableModel;

import org.openscience.cdk.Atom;
import org.openscience.cdk.DefaultChemObjectBuilder;
import org.openscience.cdk.interfaces.IMolecularFormula;
import org.openscience.cdk.tools.manipulator.MolecularFormulaManipulator;

@SuppressWarnings("serial")
public class DbLibTableModel extends DefaultTableModel
{

    /**
     * Both formats are read from the configuration when the model is constructed.
     */
    private final NumberFormat rtFormat = 
            ClusterFinderCore.getConfiguration().getRTFormat();
    private final NumberFormat mzFormat = 
            ClusterFinderCore.getConfiguration().getMZFormat();
    
    
    /**
     * Each entry's position here is its model column index. Only the "##" and "Enabled" entries
     * are marked editable.
     */
    private ColumnContext[] columnArray = {
            new ColumnContext("##", Integer.class, true),
            new ColumnContext("Enabled", Boolean.class, true),
            new ColumnContext(DbLibTableModel.NAME_COLUMN, LibraryFeature.class, false),
            new ColumnContext(DbLibTableModel.FORMULA_COLUMN, String.class, false),
            new ColumnContext(DbLibTableModel.ADDUCT_COLUMN, String.class, false),
            new ColumnContext(DbLibTableModel.NUMC_COLUMN, Integer.class, false),
            new ColumnContext(DbLibTableModel.NEUTRAL_MASS_COLUMN, Double.class, false),
            new ColumnContext(DbLibTableModel.MZ_COLUMN, Double.class, false),
            new ColumnContext(DbLibTableModel.RT_COLUMN, Double.class, false),
            new ColumnContext(DbLibTableModel.KEGG_COLUMN, TableCellURLObject.class, false),
            new ColumnContext(DbLibTableModel.PUBCHEM_COLUMN, TableCellURLObject.class, false),
            new ColumnContext(DbLibTableModel.HMDB_COLUMN, TableCellURLObject.class, false),
            new ColumnContext(DbLibTableModel.CAS_COLUMN, String.class, false),
            new ColumnContext(DbLibTableModel.DATE_CREATED_COLUMN, Date.class, false)
            
    };
    
    /**
     * These names serve as column identifiers both for getColumnIdex and for the table's column
     * model lookups, so renaming one changes how every caller finds that column.
     */
    public static final String NUMBER_COLUMN = "##";
    public static final String ENABLED_COLUMN = "Enabled";
    public static final String NAME_COLUMN = "Name";
    public static final String FORMULA_COLUMN = "Formula";
    public static final String ADDUCT_COLUMN = "Adduct";
    public static final String NUMC_COLUMN = "#C";
    public static final String NEUTRAL_MASS_COLUMN = "Neutral mass";
    public static final String MZ_COLUMN = "Observed M/Z";
    public static final String RT_COLUMN = "RT";
    public static final String KEGG_COLUMN = "KEGG";
    public static final String PUBCHEM_COLUMN = "PubChem";
    public static final String HMDB_COLUMN = "HMDB";
    public static final String CAS_COLUMN = "CAS #";
    public static final String DATE_CREATED_COLUMN = "Created on";

    public void addLibraryFeature(LibraryFeature lf)
    {
        // build the row data
        Object[] obj  = createFeatureDataObject(lf);
        
        // Rows are appended at the end, so the row number built into the array equals the new
        // row's 1-based position.
        super.addRow(obj);
    }
    

    private Object[] createFeatureDataObject(LibraryFeature lf)
    {
        ChemicalEntity ce = lf.getChemicalEntity();
        
        TableCellURLObject keggLink = null;
        TableCellURLObject pubchemLink = null;
        TableCellURLObject hmdbLink = null;
        
        // A link cell is built only when the entity has an id for that source; otherwise the cell
        // stays null.
        if (ce.getIdForSource(CompoundIdSource.KEGG) != null)
        {
            keggLink = new TableCellURLObject(ce.getUrlForSource(CompoundIdSource.KEGG),
                    ce.getIdForSource(CompoundIdSource.KEGG).getId());
        }
        
        if (ce.getIdForSource(CompoundIdSource.PUBCHEM) != null)
        {
            pubchemLink = new TableCellURLObject(ce.getUrlForSource(CompoundIdSource.PUBCHEM),
                    ce.getIdForSource(CompoundIdSource.PUBCHEM).getId());
        }
        
        if (ce.getIdForSource(CompoundIdSource.HMDB) != null)
        {
            hmdbLink = new TableCellURLObject(ce.getUrlForSource(CompoundIdSource.HMDB),
                    ce.getIdForSource(CompoundIdSource.HMDB).getId());
        }
        
        
        IMolecularFormula compoundFormula = null;
        // If the parser rejects the formula, the exception is ignored, compoundFormula stays null
        // and the carbon count stays 0.
        try
        {
            compoundFormula = MolecularFormulaManipulator.
                    getMolecularFormula(
                            ce.getMolecularFormula(),
                            DefaultChemObjectBuilder.getInstance());
        }
        catch (Exception e)
        {
            
        }

       
        int carbonNumber = 0;
        if (compoundFormula != null)
            carbonNumber = compoundFormula.getIsotopeCount(new Atom("C"));
        
        double rt = 0;
        double mz = 0;
        
        // The CAS cell falls back to an empty string rather than null when the entity has no CAS
        // id.
        String casId = "";
        String adduct = "";
        
        
        if (ce.getIdForSource(CompoundIdSource.CAS) != null)
        {
            casId = ce.getIdForSource(CompoundIdSource.CAS).getId();
        }
        
        rt = lf.getRetentionTime();
        
        // The feature type picks the adduct label. An ADDUCT with a primary adduct shows that
        // adduct's name, a FRAGMENT shows "Fragment", and any other case leaves the label empty.
        if (lf.getFeatureType().equals(FeatureType.ADDUCT) && lf.getPrimaryAdduct() != null)
        {
            adduct = lf.getPrimaryAdduct().getName();
        }
        if (lf.getFeatureType().equals(FeatureType.FRAGMENT))
        {
            adduct = "Fragment";
        }
        
        // The Observed M/Z column takes the feature's monoisotopic mass, while the Neutral mass
        // column takes the entity's exact mass.
        mz = lf.getMonoisotopicMass();
        
        
        // The row number is the current row count plus one, so a feature added to a 4-row model is
        // numbered 5.
        return new Object[] { getRowCount() + 1,
                lf.isActive(),
                lf,
                ce.getMolecularFormula(),
                adduct,
                carbonNumber,
                ce.getExactMass(),
                mz,
                rt,
                keggLink,
                pubchemLink,
                hmdbLink,
                casId,
                lf.getDateCreated()
                };
    }



    public void updateRow(LibraryFeature lf)
    {
        for (int i=0;i<getRowCount();i++)
        {
            // Column 2 holds the LibraryFeature. The row is rebuilt from the feature's current
            // state and replaced in place at index i, and only the first match is updated.
            if (getValueAt(i, 2).equals(lf))
            {
                Object[] obj = createFeatureDataObject(lf);
                removeRow(i);
                insertRow(i, obj);
                fireTableRowsUpdated(i, i);
                break;
            }
        }
    }



    @Override
    public boolean isCellEditable(int row, int col)
    {
        // Editability depends only on the column, so model columns 0 and 1 are editable in every
        // row.
        return columnArray[col].isEditable;
        
    }

    @Override
    public Class<?> getColumnClass(int modelIndex)
    {
        return columnArray[modelIndex].columnClass;
    }
    
    @Override
    public int getColumnCount()
    {
        return columnArray.length;
    }
    
    
    @Override
    public String getColumnName(int modelIndex)
    {
        return columnArray[modelIndex].columnName;
    }
    
    
    /**
     * Get the column index from it's name - case-insensitive
     * 
     * @param columnName    The name of the column as string
     * @return              The index of the column in the model
     */
    public int getColumnIdex(String columnName)
    {
        // Every entry is checked, so if two names matched, the last one would win. If none
        // matches, -1 is returned.
        int index = -1;
        for (int i=0;i<columnArray.length;i++)
        {
            if (columnName.equalsIgnoreCase(columnArray[i].columnName))
            {
                index = i;
            }
        }
        return index;
    }



    public void populateModelFromExternalLibrary(CompoundLibrary extLib)
    {
        // Existing rows are cleared first, so row numbering restarts at 1.
        setRowCount(0);
        
        for (LibraryFeature lf : extLib.getFeatures())
        {
            addLibraryFeature(lf);
        }     
    }



    public void appendLibrary(CompoundLibrary newLib)
    {
        // Rows are added after the existing ones, and numbering continues from the current count.
        for (LibraryFeature lf : newLib.getFeatures())
        {
            addLibraryFeature(lf);
        }
        
    }

}
