/*
 * A Swing popup-menu action labelled "UnGroup"; firing it runs UnGroup, which only asks the
 * FilterFlowGraph passed to the constructor to apply its layout.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.popupactions;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.FilterFlowGraph;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class UnGroupAction extends AbstractAction {
	private FilterFlowGraph graph;

	private Object groupCell;

	public UnGroupAction(FilterFlowGraph g, Object groupcell) {
		super("UnGroup");
		groupCell = groupcell;
		graph = g;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		UnGroup();
	}

	private void UnGroup() {
		// A null graph from the constructor would surface here as a NullPointerException when the
		// action fires.
		graph.applyLayout();
	}

}
