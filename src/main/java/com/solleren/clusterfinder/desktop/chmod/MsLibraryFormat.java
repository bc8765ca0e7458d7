/*
 * Library file formats, each pairing a display name with a file extension.
 */
package com.solleren.clusterfinder.desktop.chmod;

public enum MsLibraryFormat
{
    CEF("Compound Exchange Format (XML)", "CEF"), MSP("NIST format", "MSP"),
    IROA("IROA format", "cflib"), TSV("TAB-sepatated text (MLSDiscovery export)", "tsv"),
    CEF_IROA("Compound Exchange Format for IROA", "ICEF");

    /**
     * Also returned by toString, so lists and combo boxes show this text instead of the constant
     * name.
     */
    private final String name;
    private final String fileExtension;
    MsLibraryFormat(String format, String extension)
    {
        this.name = format;
        this.fileExtension = extension;
    }
    public String getFileExtension()
    {
        return fileExtension;
    }
    public String getName() {
        return name;
    }
    @Override
    public String toString()
    {
        return name;
    }
    /**
     * Matches case-insensitively, so "TSV" and "tsv" both give TSV; an unknown extension, or "CEF"
     * when "ICEF" was meant, returns another value or null, which callers must handle.
     */
    public static MsLibraryFormat getFormatByFileExtension(String ext)
    {
        for(MsLibraryFormat f : MsLibraryFormat.values())
            if(f.getFileExtension().equalsIgnoreCase(ext))
                return f;

        return null;
    }
}
