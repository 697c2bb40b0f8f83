package edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.popupactions;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.FilterFlowGraph;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.utils.FilterFlowGraphUtilities;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.utils.JGraphUtilities2;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.FieldConstraint;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;

import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;

/**
 * Adds filter boxes to a sub-query of the graph: at an edge (mode 0), as a branch of two at an edge
 * (1), above a box (2), below it (3) or beside it as an alternative (4). As the popup menu's "Add
 * OR Branch" it adds a copy of the box's constraint beside the box.
 */
public class AddVertexAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private final FilterFlowGraph graph;

	private final Object cell;

	public AddVertexAction(int mode, FilterFlowGraph graph, Object cell) {
		super("Add OR Branch");
		this.graph = graph;
		this.cell = cell;
	}

	public void actionPerformed(ActionEvent e) {
		DefaultGraphCell box = (DefaultGraphCell) cell;
		completeCellAddition(addVertexBeside(box, ((FieldConstraint) box.getUserObject()).getCopy()), true);
	}

	private DefaultGraphCell newBox(Object near, Object userObject) {
		return graph.insertVertex(userObject, graph.getModel().getParent(near));
	}

	/**
	 * A box between the cell and the boxes it flowed into.
	 */
	public DefaultGraphCell addVertexBelow(DefaultGraphCell cell, Object userObject) {
		List<DefaultGraphCell> next = graph.getSuccessors(cell);
		graph.removeCells(edgesBetween(cell, next));
		DefaultGraphCell box = newBox(cell, userObject);
		graph.connect(cell, box, null);
		for (DefaultGraphCell n : next)
			graph.connect(box, n, null);
		return box;
	}

	/**
	 * A box between the boxes that flowed into the cell and the cell.
	 */
	public DefaultGraphCell addVertexAbove(DefaultGraphCell cell, Object userObject) {
		List<DefaultGraphCell> previous = graph.getPredecessors(cell);
		for (DefaultGraphCell p : previous)
			graph.removeCells(edgesBetween(p, Collections.singletonList(cell)));
		DefaultGraphCell box = newBox(cell, userObject);
		for (DefaultGraphCell p : previous)
			graph.connect(p, box, null);
		graph.connect(box, cell, null);
		return box;
	}

	/**
	 * A box in the middle of the edge.
	 */
	public DefaultGraphCell addVertexAtEdge(DefaultEdge edge, Object userObject) {
		Object source = graph.getModel().getParent(graph.getModel().getSource(edge));
		DefaultGraphCell target = JGraphUtilities2.getTargetVertex(graph, edge);
		graph.removeCells(new Object[] { edge });
		DefaultGraphCell box = newBox(target, userObject);
		graph.connect(source, box, null);
		graph.connect(box, target, null);
		return box;
	}

	/**
	 * In place of the edge, one box for each user object side by side; the first box.
	 */
	public Object addBranchToEdge(DefaultEdge edge, Object[] userObjects) {
		Object source = graph.getModel().getParent(graph.getModel().getSource(edge));
		DefaultGraphCell target = JGraphUtilities2.getTargetVertex(graph, edge);
		graph.removeCells(new Object[] { edge });
		DefaultGraphCell first = null;
		for (Object userObject : userObjects) {
			DefaultGraphCell box = addSiblingBetween(source, target, userObject);
			first = first == null ? box : first;
		}
		return first;
	}

	/**
	 * A box beside the cell: it flows from and into the same boxes.
	 */
	public DefaultGraphCell addVertexBeside(DefaultGraphCell cell, Object userObject) {
		DefaultGraphCell box = newBox(cell, userObject);
		for (DefaultGraphCell p : graph.getPredecessors(cell))
			graph.connect(p, box, null);
		for (DefaultGraphCell n : graph.getSuccessors(cell))
			graph.connect(box, n, null);
		return box;
	}

	/**
	 * A box on a new branch from the top box to the bottom one.
	 */
	public DefaultGraphCell addSiblingBetween(Object top, Object bottom, Object userObject) {
		DefaultGraphCell box = newBox(bottom, userObject);
		graph.connect(top, box, null);
		graph.connect(box, bottom, null);
		return box;
	}

	/**
	 * Lays the graph out again and, when asked, selects the new box.
	 */
	public void completeCellAddition(Object newCell, boolean select) {
		graph.applyLayout();
		if (select)
			graph.setSelectionCell(newCell);
	}

	private Object[] edgesBetween(Object source, List<DefaultGraphCell> targets) {
		List<Object> edges = new ArrayList<Object>();
		for (Object edge : FilterFlowGraphUtilities.getOutPort(source, graph.getModel()).getEdges())
			if (((DefaultEdge) edge).getUserObject() == null
					&& targets.contains(JGraphUtilities2.getTargetVertex(graph, (DefaultEdge) edge)))
				edges.add(edge);
		return edges.toArray();
	}
}
