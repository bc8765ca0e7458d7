/*
 * Shows a window with an empty label and a Show button. Clicking the button parses a fixed SMILES
 * string with CDK, renders the molecule and sets the rendered image as the label's icon. The
 * constructor registers the frame as the button's listener under the command "DRAW", and
 * actionPerformed checks for that command before calling drawStructure. A CDKException from
 * parsing is printed and leaves the label as it was.
 */
package com.solleren.clusterfinder.desktop.test;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.openscience.cdk.CDKConstants;
import org.openscience.cdk.DefaultChemObjectBuilder;
import org.openscience.cdk.depict.Depiction;
import org.openscience.cdk.depict.DepictionGenerator;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IChemObjectBuilder;
import org.openscience.cdk.smiles.SmilesParser;

/**
 * The frame is its own ActionListener, so clicks from the button come back to actionPerformed
 * below.
 */
public class CDKImage extends JFrame implements ActionListener {

	private JLabel structureLabel;
	private JButton showButton;

	public CDKImage() {
		super("Structure label");
		setSize(300, 200);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		{
			JPanel panel = new JPanel();
			getContentPane().add(panel, BorderLayout.CENTER);
			panel.setLayout(new BorderLayout(0, 0));
			// The label starts with no text; its icon is replaced on every draw.
			structureLabel = new JLabel("");
			structureLabel.setPreferredSize(new Dimension(300, 200));
			structureLabel.setSize(new Dimension(300, 200));
			structureLabel.setForeground(Color.WHITE);
			structureLabel.setBackground(Color.WHITE);
			structureLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
			panel.add(structureLabel, BorderLayout.CENTER);
		
			showButton = new JButton("Show");
			// This command string must match the one tested in actionPerformed, or the button
			// stops drawing.
			showButton.setActionCommand("DRAW");
			showButton.addActionListener(this);
			panel.add(showButton, BorderLayout.SOUTH);
		}
			
	}

	public static void main(String[] args) throws Exception {

		CDKImage img = new CDKImage();

		// Passing null centres the window on the screen.
		img.setLocationRelativeTo(null);
		img.setVisible(true);
	}

	
	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getActionCommand().equals("DRAW")){
			try {
				drawStructure();
			} catch (CDKException e1) {
				// On failure the label keeps its previous icon, or stays blank on the first click.
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Each call builds a new parser and generator and parses the same string, so repeated clicks
	 * redraw an identical image.
	 */
	private void drawStructure() throws CDKException {
	
		//Chem objects builder
		IChemObjectBuilder bldr = DefaultChemObjectBuilder.getInstance();

		SmilesParser smipar = new SmilesParser(bldr);
		//smiles depiction
		DepictionGenerator dptgen = new DepictionGenerator();
		Depiction dpic = null;
		//Molecule
		IAtomContainer mol = null;

		//generation of a depiction from a SMILES string	
		String smiles = "CN1C=NC2=C1C(=O)N(C(=O)N2C)C";
		
		// Create molecule
		mol = smipar.parseSmiles(smiles);
		mol.setProperty(CDKConstants.TITLE, "caffeine");

		// Create image 
		dpic = dptgen.depict(mol);
		// Set image as label icon

		structureLabel.setIcon(new ImageIcon(dpic.toImg()));
	}
	
}
