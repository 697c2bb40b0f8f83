package edu.jalvanex.opi.caBIG.caTIES.client.vr.order;

import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_OrderItemImpl;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_OrderSetImpl;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Shows a case set in bold with its status, an organization by its display text, and an order item
 * by its report's identifier with the item's status.
 */
public class CaTIES_OrdersBrowserCellRenderer extends DefaultTreeCellRenderer {

	private static final long serialVersionUID = 1L;

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		Object o = ((DefaultMutableTreeNode) value).getUserObject();
		setFont(tree.getFont().deriveFont(o instanceof CaTIES_OrderSetImpl ? Font.BOLD : Font.PLAIN));
		if (o instanceof CaTIES_OrderSetImpl)
			setText(o + " (" + ((CaTIES_OrderSetImpl) o).obj.getStatus() + ")");
		else if (o instanceof CaTIES_OrderItemImpl)
			setText(o + " - " + ((CaTIES_OrderItemImpl) o).obj.getStatus());
		return this;
	}
}
