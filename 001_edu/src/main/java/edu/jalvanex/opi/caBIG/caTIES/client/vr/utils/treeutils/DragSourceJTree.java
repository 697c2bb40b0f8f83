package edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.treeutils;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * A tree, empty until its model is set, whose selected nodes can be dragged out as their text.
 */
public class DragSourceJTree extends JTree {

	private static final long serialVersionUID = 1L;

	public DragSourceJTree() {
		super(new DefaultTreeModel(new DefaultMutableTreeNode()));
		setDragEnabled(true);
	}
}
