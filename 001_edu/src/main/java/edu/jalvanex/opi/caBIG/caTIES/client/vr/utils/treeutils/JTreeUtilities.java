package edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.treeutils;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class JTreeUtilities {

	/**
	 * Adds the node as the parent's last child and shows it.
	 */
	public static void insertIntoTree(JTree tree, DefaultMutableTreeNode child, DefaultMutableTreeNode parent) {
		((DefaultTreeModel) tree.getModel()).insertNodeInto(child, parent, parent.getChildCount());
		tree.makeVisible(new TreePath(child.getPath()));
	}
}
