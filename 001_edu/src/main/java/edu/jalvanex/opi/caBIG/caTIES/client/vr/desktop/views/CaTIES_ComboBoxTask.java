/*
 * Relays the combo box's item events as ChangeEvents from this panel to its own listener list;
 * subclasses only supply the items.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop.views;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A combo box over the given items; its change listeners hear each new selection.
 */
public class CaTIES_ComboBoxTask extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JComboBox comboBox;
	private final Vector<ChangeListener> listeners = new Vector<ChangeListener>();

	public CaTIES_ComboBoxTask(List<?> items) {
		super(new BorderLayout());
		setOpaque(false);
		// The items are copied into an array once, so later changes to the list do not reach the
		// box.
		comboBox = new JComboBox(items.toArray());
		comboBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// A selection change fires DESELECTED for the old item and SELECTED for the new
				// one; reacting to SELECTED alone tells listeners once per change.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					ChangeEvent ce = new ChangeEvent(CaTIES_ComboBoxTask.this);
					for (ChangeListener l : new Vector<ChangeListener>(listeners))
						l.stateChanged(ce);
				}
			}
		});
		add(comboBox, BorderLayout.CENTER);
	}

	public JComboBox getComboBox() {
		return comboBox;
	}

	public void addChangeListener(ChangeListener l) {
		listeners.add(l);
	}

	public void removeChangeListener(ChangeListener l) {
		listeners.remove(l);
	}
}
