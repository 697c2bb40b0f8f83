package edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.popupactions;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.FilterFlowGraph;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.utils.JGraphUtilities2;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.TemporalConstraint;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Adds a sub-query after the group's (or, without one, after the last sub-query), joined to it by a
 * temporal edge that holds the time between their events.
 */
public class AddTemporalAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private final FilterFlowGraph graph;

	private final Object group;

	public AddTemporalAction(FilterFlowGraph graph, Object group) {
		super("Add Sub Query");
		this.graph = graph;
		this.group = group;
	}

	public void actionPerformed(ActionEvent e) {
		addTemporalConstraint();
	}

	public void addTemporalConstraint() {
		Object finish = group == null ? graph.getFinishNodes().get(graph.getFinishNodes().size() - 1)
				: JGraphUtilities2.getTargetVertex(graph, graph.getFinishBoxEdgeForGroup(group));
		Object newGroup = graph.createSubQuery();
		graph.connect(finish, graph.getStartBoxForGroup(newGroup), new TemporalConstraint());
		graph.applyLayout();
	}
}
