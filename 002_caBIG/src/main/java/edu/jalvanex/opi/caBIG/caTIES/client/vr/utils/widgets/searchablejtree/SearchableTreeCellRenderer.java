/*
 * Draws each cell with the default tree renderer, then recolors it when the node's user object is
 * a SearchableObject that reports a search match; other nodes keep the default look and are logged
 * at debug level.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets.searchablejtree;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.apache.log4j.Logger;

public class SearchableTreeCellRenderer extends DefaultTreeCellRenderer {
	public SearchableTreeCellRenderer() {
	}
	
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		Component t = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		// The value is cast without a check, so every node in the tree must be a
		// DefaultMutableTreeNode.
		DefaultMutableTreeNode m = (DefaultMutableTreeNode)value;
		
//		check for anything other than SearchableObject
		
		if (!(m.getUserObject() instanceof SearchableObject)) {
				
			logger.debug("User Objects for nodes in tree ,donot implement the mandatory SearchableObject interface. The search results will not be highlighted");
			return t;
		}
		
		SearchableObject c = (SearchableObject)m.getUserObject();

		if (c.isSearchMatch()) {
			// With no foreground set, matches use a fixed color; the background changes only when
			// one was set.
			if (fColor != null) t.setForeground(fColor); else t.setForeground(new Color(200, 165, 30));
			
			if (bColor != null) t.setBackground(bColor);
		}
		
		return t;
	}
	
	public void setSearchMatchForeground(Color c) {
		
		fColor = c;
	}
	
	public void setSearchMatchBackground(Color c) {
		
		bColor = c;
	}
	
	private static Logger logger = Logger.getLogger(SearchableTreeCellRenderer.class);
	
	Color fColor;
	Color bColor;
}
