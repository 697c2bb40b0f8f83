package edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.dialogs;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.FilterFlowGraph;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.ConstraintChangeEvent;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.ConstraintChangeListener;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.FieldConstraint;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * A modal editor of one constraint. The panel edits a copy; OK hands the copy to handleSaveAction,
 * which writes it into the constraint, and then tells the listeners. Cancel leaves the constraint
 * as it was.
 */
public abstract class AbstractConstraintDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * The graph whose box is edited, for the editors that need it (or null).
	 */
	protected final FilterFlowGraph graph;

	private final Vector<ConstraintChangeListener> listeners = new Vector<ConstraintChangeListener>();

	public AbstractConstraintDialog(Frame frame, FieldConstraint fc) {
		this(frame, fc, null);
	}

	protected AbstractConstraintDialog(Frame frame, final FieldConstraint fc, FilterFlowGraph graph) {
		super(frame, fc.getDisplayName(), true);
		this.graph = graph;
		final FieldConstraint copy = getCopyOfConstraint(fc);
		JButton ok = new JButton("OK");
		JButton cancel = new JButton("Cancel");
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (handleSaveAction(fc, copy)) {
					for (ConstraintChangeListener l : new Vector<ConstraintChangeListener>(listeners))
						l.constraintChanged(new ConstraintChangeEvent(AbstractConstraintDialog.this));
					dispose();
				}
			}
		});
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().add(getConstraintPanel(copy), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
	}

	public void addConstraintChangeListener(ConstraintChangeListener l) {
		if (!listeners.contains(l))
			listeners.add(l);
	}

	protected abstract FieldConstraint getCopyOfConstraint(FieldConstraint fc);

	protected abstract JPanel getConstraintPanel(FieldConstraint fc);

	/**
	 * Writes the edited copy into the constraint; false keeps the dialog open.
	 */
	protected abstract boolean handleSaveAction(FieldConstraint oldfc, FieldConstraint newfc);
}
