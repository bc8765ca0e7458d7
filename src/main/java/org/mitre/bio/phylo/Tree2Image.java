/*
 * Reads a phylogenetic tree from a file or stdin as PhyloXML, Newick or Nexus, draws its first
 * phylogeny on a Swing panel that is never placed in a window, and writes the drawing as SVG
 * through Batik or as PNG, JPG or GIF through ImageIO, to a file or to stdout. The main method
 * parses the command line with Apache Commons CLI and stores the results in instance fields. It
 * then calls readFile and, if a forest came back, saveAsImage. Every later step reads those shared
 * fields (infile, outfile, fileType, imageType, treeType, width, height, selectNodes, useCSS), so
 * they must be set before readFile and saveAsImage run.
 */
package org.mitre.bio.phylo;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.JComponent;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;
import org.apache.batik.svggen.SVGGraphics2DIOException;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.mitre.bio.phylo.dom.Forest;
import org.mitre.bio.phylo.dom.Phylogeny;
import org.mitre.bio.phylo.dom.gui.BasicTree2DPanel;
import org.mitre.bio.phylo.dom.gui.Tree2DPanel;
import org.mitre.bio.phylo.dom.gui.treepainter.CircleTree2DPainter;
import org.mitre.bio.phylo.dom.gui.treepainter.PhyloTree2DPainter;
import org.mitre.bio.phylo.dom.gui.treepainter.RectangleTree2DPainter;
import org.mitre.bio.phylo.dom.gui.treepainter.SlantedTree2DPainter;
import org.mitre.bio.phylo.dom.io.NexusImporter;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Class <code>Tree2Image</code> contains the logic to read and write
 * an image to a file or stdout in response to issuing a command line
 * request.
 * 
 */
public class Tree2Image 
{
    //
    // Global variables
    //
    public String title   = "svg";
    /**
     * Passed as the useCss flag to SVGGraphics2D.stream whenever SVG output is written; it has no
     * effect on raster formats.
     */
    public boolean useCSS = true;
    
    /**
     * Holds the raw option text, which is not checked when set. setTree2DPainter accepts "1" to
     * "4" and throws for anything else, and only once saveAsImage runs.
     */
    public String treeType = "1";  
    /**
     * Exact tree-node name to highlight; null means no clades are selected.
     */
    public String selectNodes = null;
    
    /**
     * Numeric codes for the output format; setImageType maps the strings "1" to "4" onto the first
     * four.
     */
    private static final int svgType  = 1;
    private static final int pngType  = 2;
    private static final int jpgType = 3;
    private static final int gifType = 4;
    private static final int tiffType = 5;
    
    /**
     * Defaults to SVG when no -imageType option is given.
     */
    private Integer imageType = svgType;
    
    /**
     * Numeric codes for the input format; readFile dispatches on them.
     */
    private static final int xmlFile = 1;
    private static final int nwkFile = 2;
    private static final int nexFile = 3;
    
    
    private Integer fileType  = xmlFile;  
    /**
     * Null means output goes to stdout, for both SVG and raster images.
     */
    private String outfile  = null;
    /**
     * Null or empty means getInFile reads the tree from stdin.
     */
    private String infile   = null;
    /**
     * Width and height size the panel and, through its preferred size, the raster image in pixels.
     */
    public Integer width = 400;
    public Integer height = 800;
    
    /**
     * The static initializer appends the version to this title, and main prints it in the help and
     * start messages.
     */
    private static String APPLICATION_TITLE = "Tree2Image";
    
    private static String APPLICATION_VERSION = "Unknown"; 
    
    private static String APPLICATION_BUILD = "Unknown";

    static { 
	// Initialize the APPLICATION_TITLE
       ResourceBundle bundle = ResourceBundle.getBundle("org.mitre.bio.phylo.ApplicationInformation");
       // When the bundle loads, the title becomes "Tree2Image" plus a space and the
       // application.version value.
       if (bundle != null) {
           APPLICATION_VERSION = bundle.getString("application.version");
           APPLICATION_TITLE += " " + APPLICATION_VERSION;
           
           // The build value is shown in square brackets after the title in main's cli_title.
           APPLICATION_BUILD = bundle.getString("subversion.version");    
       }
    }
    

    /**
     * Prints to stderr each format name this JVM's ImageIO can write, which shows whether "png",
     * "jpg" or "gif" will be accepted by saveComponentAsImage.
     */
    public void listWriterFormats() {
        // --- List all formats in this JVM ImageIO: -------------
	String formats[] = ImageIO.getWriterFormatNames();
	System.err.println("\nImageIO Writer Formats: ");
	for (int ix = 0; ix < formats.length; ix++)
	    System.err.println(formats[ix]);
	// -------------------------------------------------------
    }

    public void setInfile (String infile) { 
        this.infile = infile; 
    } 
   
    public void setOutfile (String outfile) { 
        this.outfile = outfile; 
    } 

    /**
     * Converts option text to an image code, e.g. "3" becomes jpgType. Any other text, such as
     * "5", throws UnsupportedOperationException, which main does not catch.
     */
    public void setImageType(String type) {
        if (type.equals("1"))
            imageType = svgType;
        else if (type.equals("2"))
            imageType = pngType;
        else if (type.equals("3"))
            imageType = jpgType;
        else if (type.equals("4"))
            imageType = gifType;
        else
            throw new UnsupportedOperationException("Tree2Image: Unsupported Image Type '" + 
                                                    type + "'!");
    }

    /**
     * "1" selects PhyloXML, "2" Newick and "3" Nexus; other text throws
     * UnsupportedOperationException.
     */
    public void setFileType(String type) {
            if (type.equals("1"))
                    fileType = xmlFile;
            else if (type.equals("2"))
                    fileType = nwkFile;
            else if (type.equals("3"))
                    fileType = nexFile;
            else
            throw new UnsupportedOperationException("Tree2Image: Unsupported Tree File Type '" + 
                                                    type + "'!");
    }

    /**
     * Returns the parsed forest, or null when an IOException or TreeParseException occurs; main
     * treats null as "nothing to draw".
     */
    public Forest readFile() {
            Forest forest = null;
            try {
                    // Nexus goes through the PhyloImporter interface and returns at once. Its
                    // exceptions still reach the catch blocks below.
                    if (fileType == nexFile) {
                            org.mitre.bio.phylo.dom.io.PhyloImporter pi = new NexusImporter();
                            forest = pi.read(getInFile());
                            return forest;
                    }
                    org.mitre.bio.phylo.io.PhyloReader pr = null;
                    // Any fileType other than Newick falls through to the PhyloXML reader.
                    pr = (fileType == nwkFile ?
                                            new org.mitre.bio.phylo.dom.io.NewickReader() :
                                            new org.mitre.bio.phylo.dom.io.PhyloXMLReader());
                    forest = pr.read(getInFile());     
            } catch (IOException ex) {
                // After either error the forest is still null, so the final return hands null to
                // main.
                System.err.println("Tree2Image.readXML: IOException!\n" + ex);
            } catch (TreeParseException ex) {
                System.err.println("Tree2Image.readXML: Error while parsing tree!\n " + ex);        
            }
            return forest;
    }

    /**
     * Renders the first phylogeny of the given forest and saves it
     * in the selected image format.
     *
     * @param forest the forest holding the phylogeny to be saved.
     */
    public void saveAsImage(Forest forest) {
        // Only the first phylogeny is drawn. An empty forest writes nothing and prints no message.
        Tree2DPanel panel = null;
        Iterator iter = forest.getPhylogenies();
        if (iter.hasNext()) {
            Phylogeny phylo = (Phylogeny)iter.next();
            System.err.println("Tree2Image.saveAsImage: Got phylogeny " + phylo.toString());

            // Width and height are unboxed here, e.g. the defaults give a 400 by 800 panel.
            Dimension dim = new Dimension(this.width, this.height);

            panel = new BasicTree2DPanel(phylo);
            // Turning off double buffering lets paint draw straight into the Graphics passed to
            // it, i.e. the SVG generator or the BufferedImage.
            panel.setDoubleBuffered(false);
            // The painter must be set before clades are selected and before painting. An
            // unsupported treeType throws here, after the tree has already been read.
            setTree2DPainter (panel);
            if (this.selectNodes != null)
            {
                // These flags go to findCladesWithName in order: no regular expression,
                // case-insensitive, and whole-name rather than substring matching.
                Boolean useRegex = false;
                Boolean ignoreCase = true;
                Boolean contains = false;
                String name = selectNodes;
                // The HashSet drops duplicate clade elements before a list is built for
                // selectClades. With no matches, selection is skipped.
                Set<Element> nodeSet = new HashSet<Element>();
                nodeSet.addAll(phylo.findCladesWithName(name, useRegex, ignoreCase, contains));
                ArrayList<Element> nodes = new ArrayList<Element>();
                nodes.addAll(nodeSet);
                if (!nodes.isEmpty())
                    panel.selectClades(nodes);
            }
            // These calls prepare the unshown panel for painting. saveComponentAsImage later reads
            // the preferred size set here to size its image.
            panel.addNotify();
            panel.setPreferredSize(dim);
            panel.setSize (dim);
            panel.validate();
            // imageType is unboxed for the switch, e.g. code 2 writes "png". svgType and any code
            // without a case fall to SVG.
            switch (imageType) {
            case pngType: saveComponentAsImage(panel, "png"); break;
            case jpgType: saveComponentAsImage(panel, "jpg"); break;
            case gifType: saveComponentAsImage(panel, "gif"); break;
            default: saveComponentAsSVG(panel); break;
            }
        }
    }


    /**
     * Wraps stdin or the named file in a BufferedReader. Callers get null if the file does not
     * exist, after a message on stderr.
     */
    private  BufferedReader getInFile ( ) {
            InputStreamReader sr = null;
            BufferedReader br    = null;

            //  read file [default] or stdin:
            if (infile == null || infile.length() == 0){
                sr = new InputStreamReader(System.in);
                br = new BufferedReader(sr);
            }
            else{
                try {
                    sr = new FileReader(infile);
                    br = new BufferedReader(sr);
                }
                catch (java.io.FileNotFoundException ex) {
                    System.err.println("Tree2Image.getInfile: File Not Found - " + infile);
                    return null;
                }
            }
            return br;
    }
    /**
     * Chooses the layout from treeType, e.g. "2" gives SlantedTree2DPainter. Each painter is built
     * from the panel's phylogeny and the panel itself.
     */
    private void setTree2DPainter (Tree2DPanel panel) {

        if (treeType.equals("1"))
            panel.setTree2DPainter(new PhyloTree2DPainter(panel.getPhylogeny(),
                                                          panel));
        
        else if (treeType.equals("2"))
            panel.setTree2DPainter(new SlantedTree2DPainter(panel.getPhylogeny(),
                                                            panel));

        else if (treeType.equals("3"))
            panel.setTree2DPainter(new RectangleTree2DPainter(panel.getPhylogeny(),
                                                               panel));

        else if (treeType.equals("4"))
            panel.setTree2DPainter(new CircleTree2DPainter(panel.getPhylogeny(),
                                                           panel));
        else
            throw new UnsupportedOperationException("Tree2Image.setTree2DPainter: Unsupported TreeType '" + 
                                                    treeType + "'!");
    }


    /** 
     * Paints the component into an SVG document and writes it to
     * the outfile or to stdout.
     */
    private  void saveComponentAsSVG(JComponent comp) {

    // A DOM document with root "svg" backs an SVGGraphics2D, which records every drawing call as
    // SVG elements.
    try {
        // Get a DOMImplementation.
        DOMImplementation domImpl = GenericDOMImplementation.getDOMImplementation();
        // Create an instance of org.w3c.dom.Document.
        Document document = domImpl.createDocument(null, "svg", null);
        // Create an instance of the SVG Generator.
        SVGGraphics2D svgGenerator = new SVGGraphics2D(document);

        // Painting into the generator, not a screen, is what fills the SVG document.
        comp.paint(svgGenerator);

        // Stream out SVG to stdout (UTF-8) or to the named file.
                
        // To stdout:
        if (outfile == null) {
            try {
                // stdout is wrapped in an explicit UTF-8 writer, so the encoding does not depend
                // on the platform default.
                OutputStreamWriter sw = new OutputStreamWriter(System.out, "UTF-8");
                svgGenerator.stream(sw, useCSS);
            } catch (UnsupportedEncodingException ex) {
                System.err.println("Tree2Image.saveComponentAsSVG: UnsupportedEncodingException - " + ex);
            }
        }

        // To named file:
        else {
            Writer swWriter = null;
            try {
                // FileWriter encodes with the platform default charset.
                swWriter = new FileWriter(outfile);
                svgGenerator.stream(swWriter, useCSS);
                swWriter.close();
            } catch (IOException ex) {
                ex.printStackTrace(System.err);
            }
        }
    } catch (SVGGraphics2DIOException ex) {
        // Raised by stream when writing the SVG fails, for either destination.
        System.err.println("Error in generating SVG");
        ex.printStackTrace(System.err);    
    }
}

 
    /** 
     * Paints the component into a raster image and writes it in the
     * given format to the outfile or to stdout.
     */
    private  void saveComponentAsImage(JComponent comp, String formatName) {
        // The size comes from the preferred size set in saveAsImage, e.g. 400 by 800 by default;
        // TYPE_INT_RGB gives an opaque image with no alpha.
        int w = comp.getPreferredSize().width;
        int h = comp.getPreferredSize().height;
        BufferedImage image = 
            new BufferedImage(
                              w, h, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        // Sizing, showing and validating the component again before painting makes sure it is laid
        // out at the image's size.
        comp.addNotify();
        comp.setSize(w,h);
        comp.setVisible(true);
        comp.validate();
        comp.paint(g);
        System.err.println("Tree2Image: saving tree as " + formatName);
        try {
            // With no outfile, image bytes go to stdout; for the same reason main prints its start
            // title to stderr in that case.
            if (outfile == null) 
                ImageIO.write(image, formatName, System.out);
            else
                ImageIO.write(image, formatName, new File(outfile));
        }
        catch (IOException ioe) {
            System.out.println(ioe.getMessage());   
        }
        g.dispose();			
    }


    /**
     * Builds the option set, applies parsed values to a fresh Tree2Image, reports whether the JVM
     * is headless, prints the title, then reads and renders the tree.
     */
    public static void main (String argv[]) {

        Tree2Image tree2Image  = new Tree2Image();
        String     cli_title   = APPLICATION_TITLE + " [build: " + APPLICATION_BUILD + "]\n" +
                                 "(C) Copyright 2007-2009, by Example Org.";
        String     fileType    = "1";

        //  parse command line:
        Options options = new Options();
	
        // OptionBuilder keeps static builder state, so each withArgName, hasArg and
        // withDescription group applies only to the next create call and must end with it before
        // the next option starts.
        OptionBuilder.withArgName("infile");
        OptionBuilder.hasArg(true);
        OptionBuilder.withDescription("use given file for generating the image");
		options.addOption(OptionBuilder.create( "infile" ));
	
        OptionBuilder.withArgName("outfile");
        OptionBuilder.hasArg(true);
        OptionBuilder.withDescription("use given file to output the image [default is stdout]");
        options.addOption(OptionBuilder.create( "outfile" ));
        
        OptionBuilder.withArgName("imageType");
        OptionBuilder.hasArg(true);
        OptionBuilder.withDescription("Type of output image: (1) SVG (Default), (2) PNG, (3) JPG, and (4) GIF.");
        options.addOption(OptionBuilder.create( "imageType" ));
       
        OptionBuilder.withArgName("fileType");
        OptionBuilder.hasArg(true);
        OptionBuilder.withDescription("Type of input file: (1) PhyloXML (Default), (2) NWK");
        options.addOption(OptionBuilder.create( "fileType" ));
        
        OptionBuilder.withArgName("treeType");
        OptionBuilder.hasArg(true);
        OptionBuilder.withDescription("(1) Phylo (Default), (2) Slanted, (3) Rectangle,  (4) Circle.");
        options.addOption(OptionBuilder.create( "treeType" ));    
        
        OptionBuilder.withArgName("width");
        OptionBuilder.hasArg(true);
        OptionBuilder.withDescription("width of the image (default is 400)");
        options.addOption(OptionBuilder.create( "width" ));   

        OptionBuilder.withArgName("height");
        OptionBuilder.hasArg(true);
        OptionBuilder.withDescription("height of the image (default is 800)");
        options.addOption(OptionBuilder.create( "height" ));   
        
        OptionBuilder.withArgName("file/name");
        OptionBuilder.hasArg(true);
        OptionBuilder.withDescription("highlight end nodes with the given name(s) ");
        options.addOption(OptionBuilder.create( "select" ));
            
        OptionBuilder.withArgName( "help" );
        OptionBuilder.hasArg(false);
        OptionBuilder.withDescription("print this message");
        options.addOption(OptionBuilder.create("help"));
        HelpFormatter formatter = new HelpFormatter();
        // GnuParser reads single-dash long options such as -infile file.xml.
        CommandLineParser parser = new GnuParser();
        try {
        // parse the command line arguments
        CommandLine line = parser.parse( options, argv );
        // -help prints the title and usage, then returns before any input is read.
        if( line.hasOption("help"))
        {
            System.out.println(cli_title);
            formatter.printHelp("tree2image", options);
            return;
        }

        if(line.hasOption("infile"))
            tree2Image.setInfile(line.getOptionValue("infile"));

        if(line.hasOption("outfile"))
            tree2Image.setOutfile(line.getOptionValue("outfile"));

        // An unsupported -imageType or -fileType throws UnsupportedOperationException out of main,
        // since only ParseException is caught below.
        if(line.hasOption("imageType"))
            tree2Image.setImageType(line.getOptionValue("imageType"));
            
            // treeType is stored unchecked and is only validated when the painter is chosen.
            if(line.hasOption("treeType"))
                tree2Image.treeType = line.getOptionValue("treeType");

        if(line.hasOption("fileType"))
            tree2Image.setFileType(line.getOptionValue("fileType"));

        // A value that is not a number, e.g. "-width abc", prints the reason and keeps the
        // previous value, 400.
        if(line.hasOption("width"))
            try {
                tree2Image.width = Integer.parseInt(line.getOptionValue("width"));
            }
            catch (java.lang.NumberFormatException nfe) {
                System.err.println("Error parsing width option. Reason: " + nfe.getMessage());
            }
        
        if(line.hasOption("height"))
            try {
                tree2Image.height = Integer.parseInt(line.getOptionValue("height"));
            }
            catch (java.lang.NumberFormatException nfe) {
                System.err.println("Error parsing height option. Reason: " + nfe.getMessage());
            }

        // The value is used as a single name, matched as described in saveAsImage.
        if(line.hasOption("select"))
            tree2Image.selectNodes=line.getOptionValue("select");
        } 
        catch( ParseException exp ) 
        {
            // Unknown options or a missing argument print the title, the reason and usage, then
            // return.
            System.out.println(cli_title);
            System.out.println("Parsing failed.  Reason: " + exp.getMessage());
            formatter.printHelp("tree2image", options);
            return;
        }

        //  does this JVM run headless in this runtime environment?
        if (GraphicsEnvironment.isHeadless())
            System.err.println("Tree2Image: Running headless");
        else 
            System.err.println("Tree2Image: NOT running headless");


        //  print start message to out when writing to a file, else to err
        if (tree2Image.outfile != null)
            System.out.println(cli_title);
        else
            System.err.println(cli_title);
            
        //  read file
        Forest forest = tree2Image.readFile();
        // A null forest means the read failed or the file was missing, so nothing is rendered.
        if (forest == null) {
            System.err.println("Tree2Image: No tree could be read; no image written.");
            return;
        }
        // Any error while drawing or writing is reported inside saveAsImage and its helpers, not
        // here.
        tree2Image.saveAsImage(forest);
    }
}
