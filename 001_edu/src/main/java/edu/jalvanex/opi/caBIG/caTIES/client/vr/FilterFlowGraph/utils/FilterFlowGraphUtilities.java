package edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.utils;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.FilterFlowGraph;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.EnumeratedConstraint;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.FieldConstraint;

import java.util.ArrayList;
import java.util.List;

import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphModel;

/**
 * Helpers on the boxes of the filter flow graph.
 */
public class FilterFlowGraphUtilities {

	/**
	 * The port the box's outgoing edges leave from.
	 */
	public static DefaultPort getOutPort(Object cell, GraphModel model) {
		return (DefaultPort) model.getChild(cell, 1);
	}

	/**
	 * True for a Report Type box: its constraint chooses document types.
	 */
	public static boolean isSourceFilterBox(DefaultGraphCell cell) {
		return cell != null && cell.getUserObject() instanceof EnumeratedConstraint
				&& "Document Type".equals(((FieldConstraint) cell.getUserObject()).getName());
	}

	/**
	 * The nearest box where all the branches leaving the box meet again, or null when they do not.
	 */
	public static Object getORLoopEndNode(FilterFlowGraph graph, Object cell) {
		List<List<Object>> reached = new ArrayList<List<Object>>();
		for (DefaultGraphCell branch : graph.getSuccessors(cell)) {
			List<Object> cells = new ArrayList<Object>();
			cells.add(branch);
			for (int i = 0; i < cells.size(); i++)
				for (DefaultGraphCell next : graph.getSuccessors(cells.get(i)))
					if (!cells.contains(next))
						cells.add(next);
			reached.add(cells);
		}
		if (reached.isEmpty())
			return null;
		for (Object candidate : reached.get(0)) {
			boolean common = true;
			for (List<Object> cells : reached)
				common &= cells.contains(candidate);
			if (common)
				return candidate;
		}
		return null;
	}
}
