/*
 * A popup-menu action that opens a NumericConstraintDialog on the TemporalConstraint held as an
 * edge's user object, with the window containing the graph as the dialog's parent. The dialog is
 * packed and centred over the graph. When the graph implements ConstraintChangeListener, it is
 * registered to hear constraint changes, and then the dialog is shown.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.popupactions;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.FilterFlowGraph;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.dialogs.AbstractConstraintDialog;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.dialogs.NumericConstraintDialog;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.ConstraintChangeListener;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.TemporalConstraint;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.jgraph.graph.DefaultEdge;

public class ModifyTemporalEdgeAction extends AbstractAction {
	private FilterFlowGraph graph;

	private DefaultEdge edge;

	private int x, y;

	public ModifyTemporalEdgeAction(FilterFlowGraph graph, DefaultEdge edge,
			int x, int y) {
		super("Modify Temporal Edge");
		this.edge = edge;
		this.graph = graph;
		this.x = x;
		this.y = y;
	}

	public void actionPerformed(ActionEvent e) {
		JDialog d = null;

		// extract individual field constraint object
		Object fc = edge.getUserObject();
		// The edge's user object must be a TemporalConstraint; any other non-null object makes
		// this cast throw a ClassCastException before a dialog is built.
		d = new NumericConstraintDialog(JOptionPane
				.getFrameForComponent(this.graph), (TemporalConstraint) fc);
		// finish dialog
		d.pack();
		d.setLocationRelativeTo(graph);

		if (graph instanceof ConstraintChangeListener)
			((AbstractConstraintDialog) d)
					.addConstraintChangeListener((ConstraintChangeListener) graph);

		d.show();
	}
}
