/*
 * Edits three kinds of constraint. A plain text constraint is edited as a copy in its own panel,
 * and a search term constraint as a copy in the search term panel. A TextConstraint keeps its
 * terms as children of a tree root, so its copy is rebuilt as a SearchTermConstraint. On save, the
 * edited terms are written back as new tree children.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.dialogs;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.FilterFlowGraph;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.FieldConstraint;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.PlainTextConstraint;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.SearchTermConstraint;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.TextConstraint;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The editor of the text constraints: plain text in a text area; search terms, and the terms of a
 * text constraint, in the search term panel.
 */
public class TextConstraintDialog extends AbstractConstraintDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Has no initializer, so the value assigned by getConstraintPanel during the superclass
	 * constructor survives. It stays null for plain text.
	 */
	private SearchTermConstraintPanel searchTermPanel;

	public TextConstraintDialog(Frame frame, FieldConstraint fc, FilterFlowGraph graph) {
		super(frame, fc, graph);
	}

	private static DefaultMutableTreeNode getRoot(FieldConstraint fc) {
		return (DefaultMutableTreeNode) ((TextConstraint) fc).getConstraint().getModel().getRoot();
	}

	protected FieldConstraint getCopyOfConstraint(FieldConstraint fc) {
		// Only TextConstraint needs converting; the other kinds copy themselves.
		if (!(fc instanceof TextConstraint))
			return fc.getCopy();
		SearchTermConstraint c = new SearchTermConstraint(fc.getName(), fc.getDisplayName());
		// Only the root's direct children are read, in order: children "x" and "y" give the terms
		// [x, y]. The NOT flag is carried over below.
		for (Enumeration e = getRoot(fc).children(); e.hasMoreElements();)
			c.getConstraint().add(((DefaultMutableTreeNode) e.nextElement()).getUserObject());
		c.setNOT(fc.isNOT());
		return c;
	}

	protected JPanel getConstraintPanel(FieldConstraint fc) {
		if (fc instanceof PlainTextConstraint)
			return new PlainTextConstraintPanel((PlainTextConstraint) fc, true);
		// Anything not plain text is taken as a SearchTermConstraint, which holds for a
		// TextConstraint because its copy was converted.
		searchTermPanel = new SearchTermConstraintPanel(this, (SearchTermConstraint) fc, graph);
		return searchTermPanel;
	}

	/**
	 * A term typed but not added yet is added first.
	 */
	protected boolean handleSaveAction(FieldConstraint oldfc, FieldConstraint newfc) {
		// The NOT flag is written back for every kind before the kind-specific values.
		oldfc.setNOT(newfc.isNOT());
		if (newfc instanceof PlainTextConstraint) {
			((PlainTextConstraint) oldfc).setConstraint(((PlainTextConstraint) newfc).getConstraint());
			return true;
		}
		// Adds pending text to the copy so that it is among the terms written back.
		if (searchTermPanel.hasUnsavedText())
			searchTermPanel.doAdd();
		SearchTermConstraint terms = (SearchTermConstraint) newfc;
		// For a TextConstraint, every old child is replaced by one new node per term; only the
		// terms are written back. Otherwise both lists are copied into new ArrayLists, so the
		// original does not share the copy's lists.
		if (oldfc instanceof TextConstraint) {
			getRoot(oldfc).removeAllChildren();
			for (Object term : terms.getConstraint())
				getRoot(oldfc).add(new DefaultMutableTreeNode(term));
		} else {
			((SearchTermConstraint) oldfc).setConstraint(new ArrayList<Object>(terms.getConstraint()));
			((SearchTermConstraint) oldfc).setSectionTypeSelection(new ArrayList(terms.getSectionTypeSelection()));
		}
		// Never refuses, so a save of any kind always closes the dialog.
		return true;
	}
}
