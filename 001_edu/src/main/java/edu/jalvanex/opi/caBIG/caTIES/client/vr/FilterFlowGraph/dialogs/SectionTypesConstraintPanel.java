/*
 * Edits an EnumeratedConstraint in place: every change of list selection is written straight into
 * the constraint, and the panel's listeners are then told. setFilter asks the middle tier for the
 * section types of the given document types and keeps only those in the constraint's value domain.
 * reload then rebuilds the list and shows either the list or the message.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.dialogs;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.ConstraintChangeEvent;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.ConstraintChangeListener;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.EnumeratedConstraint;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_MiddleTierImpl;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Chooses among the section types of the report types the filter names (those their documents
 * have); without report types it shows its message instead.
 */
public class SectionTypesConstraintPanel extends JPanel implements ListSelectionListener {

	private static final long serialVersionUID = 1L;

	private final EnumeratedConstraint constraint;

	private final JList sectionList = new JList();

	private final JScrollPane scroll = new JScrollPane(sectionList);

	private final JTextArea message;

	/**
	 * Empty until setFilter runs, so the constructor's reload shows the message.
	 */
	private List<Object> sectionTypes = new ArrayList<Object>();

	private final Vector<ConstraintChangeListener> listeners = new Vector<ConstraintChangeListener>();

	public SectionTypesConstraintPanel(EnumeratedConstraint constraint, String message) {
		super(new BorderLayout());
		this.constraint = constraint;
		this.message = new JTextArea(message, 4, 30);
		this.message.setLineWrap(true);
		this.message.setWrapStyleWord(true);
		this.message.setEditable(false);
		this.message.setOpaque(false);
		sectionList.setVisibleRowCount(5);
		reload();
	}

	public EnumeratedConstraint getConstraint() {
		return constraint;
	}

	/**
	 * Offers the section types, of those the constraint knows, that documents of these report
	 * types have.
	 */
	public void setFilter(Object[] documentTypes) {
		sectionTypes = new ArrayList<Object>();
		// An empty array skips the middle-tier call and leaves nothing offered. Otherwise the
		// middle tier's order is kept: with [A, B, C] returned and a domain holding only B and C,
		// the list offers [B, C].
		if (documentTypes.length > 0)
			for (Object sectionType : CaTIES_MiddleTierImpl.getInstance().getSectionTypes(documentTypes))
				if (Arrays.asList(constraint.getEnumeratedValueDomain()).contains(sectionType))
					sectionTypes.add(sectionType);
		reload();
	}

	/**
	 * Shows the offered section types with the constraint's selected.
	 */
	public void reload() {
		// The listener is detached while the list is rebuilt. Otherwise setListData and each added
		// interval would fire valueChanged and overwrite the constraint with a partial selection.
		sectionList.removeListSelectionListener(this);
		sectionList.setListData(sectionTypes.toArray());
		// A selected value that is not offered stays in the constraint but shows no selection. It
		// is dropped only when the user next changes the selection, because valueChanged stores
		// only the visible selection.
		for (Object selected : constraint.getConstraint()) {
			int i = sectionTypes.indexOf(selected);
			if (i >= 0)
				sectionList.addSelectionInterval(i, i);
		}
		sectionList.addListSelectionListener(this);
		// Swaps the centre component and revalidates so that the layout picks up the change.
		removeAll();
		add(sectionTypes.isEmpty() ? message : scroll, BorderLayout.CENTER);
		revalidate();
	}

	public void addConstraintChangeListener(ConstraintChangeListener l) {
		if (!listeners.contains(l))
			listeners.add(l);
	}

	public void valueChanged(ListSelectionEvent e) {
		// Replaces the whole constraint with the current selection. The listener vector is copied
		// so that a listener may add or remove listeners while being told.
		constraint.setConstraint(sectionList.getSelectedValues());
		for (ConstraintChangeListener l : new Vector<ConstraintChangeListener>(listeners))
			l.constraintChanged(new ConstraintChangeEvent(this));
	}
}
