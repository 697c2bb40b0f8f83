/*
 * Shows an enumerated constraint's value domain as a JList headed by an "Any value" entry, and
 * writes the user's selection back into the constraint as it changes. loadConstraint fills the
 * list and restores the stored selection with the selection listener detached, so loading does not
 * rewrite the constraint. ValueSelectionAction then stores either the selected values or an empty
 * array and notifies registered ConstraintChangeListeners. initGUI must run before any load,
 * because loadConstraint uses the list, label and listener that it creates.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.dialogs;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.ConstraintChangeListener;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.EnumeratedConstraint;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class EnumeratedConstraintPanel
    extends JPanel {
  private EnumeratedConstraint constraint;

  private JList valueDomainBox;

  private JScrollPane vds;

  private JLabel topTxt;

  private ValueSelectionAction vsa;

  /**
   * Holds the registered ConstraintChangeListeners with no duplicates, since the add method skips
   * any listener already present.
   */
  private Vector changeListeners = new Vector();

  private JPanel mainPanel;

  /**
   * initGUI comes first because loadConstraint needs the list, label and vsa it creates; initGUI
   * itself never reads the constraint.
   */
  public EnumeratedConstraintPanel(EnumeratedConstraint constraint) {
    initGUI();
    this.constraint = constraint;
    loadConstraint();
  }

  private void loadConstraint() {
    DefaultListModel model = new DefaultListModel();

    // Detaching vsa keeps setModel and the selection restore below from firing valueChanged, which
    // would overwrite the stored values with a partial selection and notify listeners in mid-load.
    valueDomainBox.removeListSelectionListener(vsa);

    Object[] vd = constraint.getEnumeratedValueDomain();
    // Index 0 is always "Any value", so each domain value sits one index higher than in the array;
    // a domain of {A, B} puts A at 1 and B at 2.
    model.addElement("Any value");
    for (int i = 0; i < vd.length; i++) {
      model.addElement(vd[i]);
    }
    valueDomainBox.setModel(model);

    // The selection mode and the label follow whether the constraint allows multiple selections.
    if (!constraint.allowsMultipleSelections()) {
      valueDomainBox.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
      topTxt.setText("Select one");
    }
    else {
      valueDomainBox.setSelectionMode(DefaultListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
      topTxt.setText("Select one or more");
    }

    // Each stored value is looked up in the new model, and a value not in the domain gets index -1
    // and is skipped. An empty stored constraint selects "Any value" instead.
    if (constraint.getConstraint().length != 0) {
      for (int i = 0; i < constraint.getConstraint().length; i++) {
        int idx = model.indexOf(constraint.getConstraint()[i]);
        if (idx >= 0) {
          // addSelectionInterval adds to the selection instead of replacing it, so several stored
          // values stay selected together in multiple-selection mode.
          valueDomainBox.addSelectionInterval(idx, idx);
          valueDomainBox.ensureIndexIsVisible(idx);
        }
      }
    }
    else {
      valueDomainBox.setSelectedIndex(0);
    }
    valueDomainBox.addListSelectionListener(vsa);

  }

  protected void initGUI() {

    mainPanel = new JPanel();
    mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));

    JPanel vdPanel = new JPanel(new BorderLayout());
    valueDomainBox = new JList();
    valueDomainBox.setVisibleRowCount(3);
    vds = new JScrollPane(valueDomainBox);
    vdPanel.add(vds, BorderLayout.WEST);

    JPanel txtPanel = new JPanel(new BorderLayout());
    topTxt = new JLabel("Select one");
    txtPanel.add(topTxt, BorderLayout.WEST);
    mainPanel.add(txtPanel);
    mainPanel.add(vdPanel);
    this.add(mainPanel);

    vsa = new ValueSelectionAction();

    valueDomainBox.addListSelectionListener(vsa);

    mainPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
  }

  /**
   * Greys out the list and its label and hides the vertical scrollbar. The constraint and its
   * listeners are left unchanged.
   */
  public void disablePanel() {
    if (valueDomainBox != null) {
      valueDomainBox.setEnabled(false);
      vds.setEnabled(false);
      vds.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
      topTxt.setForeground(new Color(128, 128, 128));
    }
  }

  public void addConstraintChangeListener(ConstraintChangeListener ccl) {
    if (changeListeners.contains(ccl)) {
      return;
    }

    changeListeners.addElement(ccl);
  }

  public void removeConstraintChangeListener(ConstraintChangeListener ccl) {
    if (changeListeners.contains(ccl)) {
      changeListeners.remove(ccl);
    }

  }

  /**
   * Iterates over a clone, so listeners that register or unregister during the callback don't
   * disturb the loop. Each listener receives null as the event.
   */
  private void fireConstraintChangeEvent() {
    Vector vtemp = (Vector) changeListeners.clone();

    for (int x = 0; x < vtemp.size(); x++) {
      ConstraintChangeListener target = null;
      if (vtemp.elementAt(x) instanceof ConstraintChangeListener) {
        target = (ConstraintChangeListener) vtemp.elementAt(x);
        target.constraintChanged(null);
      }
    }
  }

  /**
   * Replaces the edited constraint and reloads the list from it; the previous constraint keeps
   * whatever was last written to it.
   */
  public void setConstraint(EnumeratedConstraint c) {
    constraint = c;
    loadConstraint();

  }

  public JPanel getMainPanel() {
    return mainPanel;
  }

  class ValueSelectionAction
      implements ListSelectionListener {
    public void valueChanged(ListSelectionEvent event) {

      // index 0 is the "Any value" entry, which means no constraint
      if (valueDomainBox.getSelectedValues().length > 0 &&
          valueDomainBox.getSelectedIndex() != 0) {

        // getSelectedIndex returns the lowest selected index, so whenever "Any value" is part of
        // the selection the constraint is cleared. For example, selecting indices 0 and 2 stores
        // an empty array.
        constraint.setConstraint(valueDomainBox.getSelectedValues());
      }
      else {
        constraint.setConstraint(new Object[] {});
      }

      // Runs on every selection event, including ones where the value is still adjusting, because
      // getValueIsAdjusting is not consulted.
      fireConstraintChangeEvent();
    }

  }

}
