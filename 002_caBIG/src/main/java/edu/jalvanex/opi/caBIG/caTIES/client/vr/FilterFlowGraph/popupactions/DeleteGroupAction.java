package edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.popupactions;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.FilterFlowGraph;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.utils.JGraphUtilities2;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Deletes the cell's sub-query with its boxes and temporal edges; only when it is not the last
 * one, which the flag tells.
 */
public class DeleteGroupAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private final FilterFlowGraph graph;

	private final Object cell;

	public DeleteGroupAction(FilterFlowGraph graph, Object cell, boolean moreThanOneSubQuery) {
		super("Delete Sub Query");
		this.graph = graph;
		this.cell = cell;
		setEnabled(moreThanOneSubQuery);
	}

	public void actionPerformed(ActionEvent e) {
		if (!isEnabled())
			return;
		graph.removeCells(new Object[] { JGraphUtilities2.getGroup(graph, cell) });
		graph.applyLayout();
	}
}
