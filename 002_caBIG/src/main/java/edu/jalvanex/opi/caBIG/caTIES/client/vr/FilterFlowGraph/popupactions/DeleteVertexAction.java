/*
 * Removes each selected cell that holds a FieldConstraint and then lays the graph out once. Before
 * a box is removed, its neighbours are recorded so the gap can be bridged.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.popupactions;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.FilterFlowGraph;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.FieldConstraint;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;

import org.jgraph.graph.DefaultGraphCell;

/**
 * Deletes the selected filter boxes and temporal edges. The flow closes over a deleted box, but
 * where other branches still join its neighbours, the branch simply goes.
 */
public class DeleteVertexAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private final FilterFlowGraph graph;

	public DeleteVertexAction(FilterFlowGraph graph) {
		super("Delete");
		this.graph = graph;
	}

	public void actionPerformed(ActionEvent e) {
		for (Object cell : graph.getSelectionCells()) {
			// Cells holding no FieldConstraint are skipped, such as the flow edges that connect
			// makes with a null user object.
			if (!(((DefaultGraphCell) cell).getUserObject() instanceof FieldConstraint))
				continue;
			if (graph.getModel().isEdge(cell)) {
				graph.removeCells(new Object[] { cell });
				continue;
			}
			List<DefaultGraphCell> previous = graph.getPredecessors(cell);
			List<DefaultGraphCell> next = graph.getSuccessors(cell);
			graph.removeCells(new Object[] { cell });
			// p is joined to n only when they are not already joined and either p has no successor
			// left or n has no predecessor left. Deleting B from the chain A→B→C joins A to C.
			// Deleting B while A→D→C also exists adds nothing.
			for (DefaultGraphCell p : previous)
				for (DefaultGraphCell n : next)
					if (!graph.getSuccessors(p).contains(n)
							&& (graph.getSuccessors(p).isEmpty() || graph.getPredecessors(n).isEmpty()))
						graph.connect(p, n, null);
		}
		graph.applyLayout();
	}
}
