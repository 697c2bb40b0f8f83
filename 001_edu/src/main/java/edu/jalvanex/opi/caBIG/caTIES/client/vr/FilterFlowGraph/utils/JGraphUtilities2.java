package edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.utils;

import org.jgraph.JGraph;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultGraphModel;

/**
 * Cell helpers the JGraph library does not have.
 */
public class JGraphUtilities2 {

	public static boolean isEdge(JGraph graph, Object cell) {
		return graph.getModel().isEdge(cell);
	}

	/**
	 * The group (sub-query) the cell is in, the cell itself when it is a group, or null (also for a
	 * cell no longer in the graph).
	 */
	public static DefaultGraphCell getGroup(JGraph graph, Object cell) {
		if (!graph.getModel().contains(cell))
			return null;
		if (DefaultGraphModel.isGroup(graph.getModel(), cell))
			return (DefaultGraphCell) cell;
		return (DefaultGraphCell) graph.getModel().getParent(cell);
	}

	public static DefaultGraphCell getTargetVertex(JGraph graph, DefaultEdge edge) {
		return (DefaultGraphCell) DefaultGraphModel.getTargetVertex(graph.getModel(), edge);
	}
}
