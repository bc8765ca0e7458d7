/*
 * Named tree node whose isLeaf always returns false, even when it has no children.
 */
package com.solleren.clusterfinder.desktop.projecttree;

import javax.swing.tree.DefaultMutableTreeNode;

public class ProjectTreeNode extends DefaultMutableTreeNode {
	
	public ProjectTreeNode(String name){
		super(name);
	}
	
	public boolean isLeaf(){ return false;}

}
