/*
 * A popup-menu action labelled "Specify Constraint" that reads the user object of a graph vertex
 * and opens the matching constraint-editing dialog: text, numeric or enumerated. After building
 * the dialog it packs it and centres it on the graph's enclosing frame. When the graph implements
 * ConstraintChangeListener, it is registered as a listener before the dialog is shown.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.popupactions;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.FilterFlowGraph;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.dialogs.AbstractConstraintDialog;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.dialogs.EnumeratedConstraintDialog;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.dialogs.NumericConstraintDialog;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.dialogs.TextConstraintDialog;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.ConstraintChangeListener;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.EnumeratedConstraint;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.FieldConstraint;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.NumericConstraint;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.PlainTextConstraint;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.SearchTermConstraint;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.TextConstraint;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.jgraph.graph.DefaultGraphCell;

public class ModifyVertexAction extends AbstractAction {
	private FilterFlowGraph graph;

	private DefaultGraphCell vertex;

	private int x, y;

	public ModifyVertexAction(FilterFlowGraph graph, DefaultGraphCell v,
			double x, double y) {
		super("Specify Constraint");
		this.vertex = v;
		this.graph = graph;
		// The casts truncate the double coordinates toward zero, so 12.7 becomes 12 and -3.9
		// becomes -3.
		this.x = (int) x;
		this.y = (int) y;
	}

	public void actionPerformed(ActionEvent e) {
		// The type checks below run in order and the first match wins, so a TextConstraint never
		// reaches a later branch. Plain-text and search-term constraints share the text dialog
		// through its FieldConstraint-typed constructor instead of the TextConstraint one.
		JDialog d = null;

		// extract individual field constraint object
		Object fc = vertex.getUserObject();

		// check type of field constraint and instantiate appropriate dialog box
		if (fc instanceof TextConstraint)
			d = new TextConstraintDialog(JOptionPane
					.getFrameForComponent(this.graph), (TextConstraint) fc, graph);
		else if (fc instanceof PlainTextConstraint || fc instanceof SearchTermConstraint)
			d = new TextConstraintDialog(JOptionPane
					.getFrameForComponent(this.graph), (FieldConstraint) fc, graph);
		else if (fc instanceof NumericConstraint)
			d = new NumericConstraintDialog(JOptionPane
					.getFrameForComponent(this.graph), (NumericConstraint) fc);
		else if (fc instanceof EnumeratedConstraint) {
			// Enumerated constraints get their own dialog, which receives only the parent frame
			// and the constraint, not the graph as the text dialogs do.
			d = new EnumeratedConstraintDialog(JOptionPane
					.getFrameForComponent(this.graph),
					(EnumeratedConstraint) fc);
		} else {
			// A user object that is none of the constraint types, including null, opens no
			// dialog. This return also keeps d from being used while still null.
			return;
		}

		// finish dialog
		d.pack();
		// The temporal-edge action centres on the graph component, but this one centres on the
		// graph's enclosing frame.
		d.setLocationRelativeTo(JOptionPane.getFrameForComponent(this.graph));

		// Registering before show puts the listener in place from the moment the dialog is
		// visible. The cast relies on every dialog built above being an AbstractConstraintDialog.
		if (graph instanceof ConstraintChangeListener)
			((AbstractConstraintDialog) d)
					.addConstraintChangeListener((ConstraintChangeListener) graph);

		d.show();
	}
}
