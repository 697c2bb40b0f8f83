/*
 * Loads the current organization's document types once, at construction, and keeps the check box
 * for each type at the same index in boxes as the type has in types. Every method relies on that
 * index pairing. Selection is set and read by matching type ids, and one shared listener fires a
 * ChangeEvent for each user click.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop.views;

import edu.jalvanex.opi.caBIG.caTIES.client.config.ClientConfiguration;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DocumentTypeImpl;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_MiddleTierImpl;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A check box for each document (report) type of the user's organization; its change listeners
 * hear each box the user ticks or clears.
 */
public class CaTIES_DocumentTypesTask extends JPanel {

	private static final long serialVersionUID = 1L;

	private final List<DocumentTypeImpl> types;
	private final List<JCheckBox> boxes = new ArrayList<JCheckBox>();
	private final Vector<ChangeListener> listeners = new Vector<ChangeListener>();

	public CaTIES_DocumentTypesTask() {
		super(new FlowLayout(FlowLayout.LEADING, 5, 0));
		// Read once, so types added later appear only in a panel built afterwards.
		types = CaTIES_MiddleTierImpl.getInstance().getDocumentTypes(ClientConfiguration.getCurrentOrganization());
		ActionListener al = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ChangeEvent ce = new ChangeEvent(CaTIES_DocumentTypesTask.this);
				for (ChangeListener l : new Vector<ChangeListener>(listeners))
					l.stateChanged(ce);
			}
		};
		for (DocumentTypeImpl t : types) {
			JCheckBox box = new JCheckBox(t.getName());
			box.setOpaque(false);
			box.addActionListener(al);
			boxes.add(box);
			add(box);
		}
	}

	public void setEditable(boolean editable) {
		for (JCheckBox box : boxes)
			box.setEnabled(editable);
	}

	/**
	 * Matches by id rather than by object, so equal types loaded elsewhere still tick their boxes;
	 * a type in selected that is not in types is ignored. setSelected fires no action event, so
	 * listeners are not told.
	 */
	public void setSelectedDocTypes(List<DocumentTypeImpl> selected) {
		for (int i = 0; i < types.size(); i++) {
			boolean in = false;
			for (DocumentTypeImpl t : selected)
				in |= t.getId().equals(types.get(i).getId());
			boxes.get(i).setSelected(in);
		}
	}

	/**
	 * Returns the loaded type objects in load order, not the objects passed to
	 * setSelectedDocTypes.
	 */
	public List<DocumentTypeImpl> getSelectedDocTypes() {
		List<DocumentTypeImpl> selected = new ArrayList<DocumentTypeImpl>();
		for (int i = 0; i < types.size(); i++)
			if (boxes.get(i).isSelected())
				selected.add(types.get(i));
		return selected;
	}

	public void addChangeListener(ChangeListener l) {
		listeners.add(l);
	}
}
