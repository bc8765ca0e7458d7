package com.solleren.clusterfinder.data;

/**
 * Enum for the different possible sources of compound identifications
 */
public enum CompoundIdSource {

    /**
     * Sources with an empty base URL have no lookup page; callers building a link get only the id.
     */
    CAS("CAS", ""),
    KEGG("KEGG", "http://www.genome.jp/dbget-bin/www_bget?cpd:"),
    PUBCHEM("PUBCHEM", "https://pubchem.ncbi.nlm.nih.gov/summary/summary.cgi?cid="),
    PUBCHEM_SUBSTANCE("PUBCHEM_SUBSTANCE", "http://pubchem.ncbi.nlm.nih.gov/summary/summary.cgi?sid="),
    HMDB("HMDB", "http://www.hmdb.ca/metabolites/"),
    METLIN("METLIN", ""),
    CHEMSPIDER("CHEMSPIDER", "http://www.chemspider.com/Chemical-Structure."),
    CHEBI("CHEBI", "http://www.ebi.ac.uk/chebi/searchId.do?chebiId=CHEBI:"),
    LIPIDMAPS("LIPIDMAPS", "http://www.lipidmaps.org/data/LMSDRecord.php?LMID="),
    /**
     * The display name has a space and differs from the constant name, so valueOf on the name does
     * not find it.
     */
    MANUAL_ID("Manual ID", "");

    private final String baseUrl;
    private final String source;

    /**
     * The first argument is the display name and the second the URL prefix to which an id is
     * appended.
     */
    CompoundIdSource(String sourceName, String url) {

        this.baseUrl = url;
        this.source = sourceName;
    }

    /**
     * Returns the base url of the {@link CompoundIdSource}
     * @return
     */
    public String getBaseUrl() {

        return this.baseUrl;
    }

    /**
     * Return the string representation of the {@link CompoundIdSource}
     * @return
     */
    public String getName() {

        return this.source;
    }
}
