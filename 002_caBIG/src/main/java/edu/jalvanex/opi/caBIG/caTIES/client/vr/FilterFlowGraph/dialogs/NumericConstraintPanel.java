/*
 * Edits a NumericConstraint through three radio-button modes: any value, a min/max range, and a
 * single value compared as Exactly, Less Than or Greater Than. Each mode is a card in a
 * CardLayout. Every control listener writes straight into the shared constraint field and then
 * notifies registered ConstraintChangeListeners with a null event. loadConstraint pushes the
 * constraint's type, values and units into the widgets, and initGUI must run first because it
 * builds those widgets and listeners. The two unit combo boxes share one model, so a unit picked
 * in either box shows in both.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.dialogs;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.ConstraintChangeListener;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.NumericConstraint;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.GeneralUtilities;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class NumericConstraintPanel
    extends JPanel {

  /**
   * Card names are "Blank Card", "Range Card" and "Comparison Card", and every show call must use
   * exactly these strings.
   */
  private CardLayout cardLayout;

  private JPanel cardPanel;

  private ButtonGroup searchTypeGroup;

  private JSpinner minSpin;

  private SpinnerChangeListener minSL;

  private JSpinner maxSpin;

  private SpinnerChangeListener maxSL;

  private JSpinner compSpin;

  /**
   * A single instance listens to both typeBox actions and compSpin changes.
   */
  private compAction compSL;

  private JRadioButton notspButton;

  private JRadioButton rangeButton;

  private JRadioButton compButton;

  private JComboBox typeBox;

  private JPanel mainPanel;

  private JComboBox runitBox;

  private JComboBox cunitBox;

  /**
   * Shared by runitBox and cunitBox, so their items and their selection always match.
   */
  private DefaultComboBoxModel unitModel;

  private NumericConstraint constraint;

  private Vector changeListeners = new Vector();

  public NumericConstraintPanel(NumericConstraint constraint) {
    initGUI();
    this.constraint = constraint;
    loadConstraint();

  }

  // constraint types: 0 any value, 1 range, 2 less than, 3 greater than, 4 exactly
  private void loadConstraint() {
    // When the constraint has a non-empty unit domain, its current unit is selected in the shared
    // model and written back to the constraint. A null or empty domain hides both unit boxes
    // instead.
    Object[] ud = constraint.getUnitsDomain();
    Object unit = constraint.getUnit();

    if (ud != null && ud.length > 0) {
      unitModel.removeAllElements();
      runitBox.setVisible(true);
      cunitBox.setVisible(true);
      for (int i = 0; i < ud.length; i++) {
        unitModel.addElement(ud[i]);
      }
      unitModel.setSelectedItem(unit);
      constraint.setUnit((String)unit);

    }
    else {
      runitBox.setVisible(false);
      cunitBox.setVisible(false);
    }

    if (constraint.getType() == 0) {

      notspButton.setSelected(true);
      cardLayout.show(cardPanel, "Blank Card");
    }
    else if (constraint.getType() == 1) {
      minSpin.removeChangeListener(minSL);
      maxSpin.removeChangeListener(maxSL);

      Object min = constraint.getMin();
      SpinnerModel minmodel = null;
      if (min != null) {
        if (constraint.isInteger()) {
          // Integer constraints get a spinner with step 1, and others get one with step 0.1; both
          // have a minimum of 0. A stored value below 0 makes the SpinnerNumberModel constructor
          // throw an IllegalArgumentException.
          minmodel = new SpinnerNumberModel(new Integer( ( (Integer) min).intValue()), new Integer(0),
                                            null, new Integer(1));
        }
        else {
          minmodel = new SpinnerNumberModel(new Float( ( (Float) min).floatValue()), new Float(0), null,
                                            new Float(.1));
        }
      }

      // With no stored min, the spinner falls back to a Float model starting at 0.
      if (minmodel == null) {
        minmodel = new SpinnerNumberModel(new Float(0), new Float(0), null, new Float(.1));
      }

      Object max = constraint.getMax();
      SpinnerModel maxmodel = null;

      if (max != null) {
        if (constraint.isInteger()) {
          maxmodel = new SpinnerNumberModel(new Integer( ( (Integer) max).intValue()), new Integer(0),
                                            null, new Integer(1));
        }
        else {
          maxmodel = new SpinnerNumberModel(new Float( ( (Float) max).floatValue()), new Float(0), null,
                                            new Float(.1));
        }
      }

      if (maxmodel == null) {
        maxmodel = new SpinnerNumberModel(new Float(0), new Float(0), null, new Float(.1));
      }

      // Both models are installed before the listeners are reattached, so swapping models doesn't
      // push values into the constraint.
      minSpin.setModel(minmodel);
      maxSpin.setModel(maxmodel);
      minSpin.addChangeListener(minSL);
      maxSpin.addChangeListener(maxSL);

      // Selecting the button fires rangeButton's item listener when its state changes, and that
      // listener copies the spinner values into the constraint. The models must therefore already
      // be set, as they are above.
      rangeButton.setSelected(true);
      cardLayout.show(cardPanel, "Range Card");

    }
    else {
      // Every type other than 0 and 1 is shown on the comparison card.
      compSpin.removeChangeListener(compSL);

      Object rel = constraint.getRelativeConstraint();
      SpinnerModel relmodel = null;
      if (rel != null) {
        if (constraint.isInteger()) {
          relmodel = new SpinnerNumberModel(new Integer( ( (Integer) rel).intValue()), new Integer(0),
                                            null, new Integer(1));
        }
        else {
          relmodel = new SpinnerNumberModel(new Float( ( (Float) rel).floatValue()), new Float(0), null,
                                            new Float(.1));
        }
      }
      if (relmodel == null) {
        // Unlike the loaded models, this fallback has no minimum, so the value can go below 0.
        relmodel = new SpinnerNumberModel(new Float(0), null, null, new Float(.1));
      }

      // Must precede the typeBox selection below: setSelectedItem fires compSL.actionPerformed,
      // which reads compSpin's value into the constraint.
      compSpin.setModel(relmodel);

      // Types 2, 3 and 4 map to Less Than, Greater Than and Exactly; any other type leaves typeBox
      // as it was.
      if (constraint.getType() == 2) {
        typeBox.setSelectedItem("Less Than");
      }
      else if (constraint.getType() == 3) {
        typeBox.setSelectedItem("Greater Than");
      }
      else if (constraint.getType() == 4) {
        typeBox.setSelectedItem("Exactly");
      }

      compSpin.addChangeListener(compSL);

      // compButton's item listener derives the type from typeBox's index, so typeBox has to be set
      // first.
      compButton.setSelected(true);
      cardLayout.show(cardPanel, "Comparison Card");

    }

    // Both unit boxes get the width that GeneralUtilities.getPreferredWidth reports for cunitBox
    // plus 40 pixels; a result of 80 gives both boxes 120. One width suits both because they share
    // their items.
    int max = GeneralUtilities.getPreferredWidth(cunitBox);

    Dimension d = cunitBox.getPreferredSize();

    cunitBox.setPreferredSize(new Dimension(max + 40, (int) d.getHeight()));
    runitBox.setPreferredSize(new Dimension(max + 40, (int) d.getHeight()));

  }

  protected void initGUI() {

    mainPanel = new JPanel();
    mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));

    JPanel rButtonPanel = new JPanel();
    searchTypeGroup = new ButtonGroup();

    notspButton = new JRadioButton("any value");
    rangeButton = new JRadioButton("ranging between");
    compButton = new JRadioButton("equal/less/greater");

    searchTypeGroup.add(notspButton);
    searchTypeGroup.add(rangeButton);
    searchTypeGroup.add(compButton);
    // This default is set before any item listener is attached, so it fires nothing.
    notspButton.setSelected(true);

    rButtonPanel.add(notspButton);
    rButtonPanel.add(rangeButton);
    rButtonPanel.add(compButton);

    cardPanel = new JPanel();
    cardLayout = new CardLayout();
    cardPanel.setLayout(cardLayout);
    JPanel exactPanel = new JPanel();
    JPanel rangePanel = new JPanel();
    JPanel compPanel = new JPanel();

    // These starting Integer models are replaced by loadConstraint for the range and comparison
    // types.
    SpinnerModel minmodel = new SpinnerNumberModel(new Integer(0), new Integer(0), null, new Integer(1));
    minSpin = new JSpinner(minmodel);
    SpinnerModel maxmodel = new SpinnerNumberModel(new Integer(0), new Integer(0), null, new Integer(1));
    maxSpin = new JSpinner(maxmodel);
    SpinnerModel compmodel = new SpinnerNumberModel(new Integer(0), new Integer(0), null, new Integer(1));
    compSpin = new JSpinner(compmodel);

    JLabel minL = new JLabel("Min");
    JLabel maxL = new JLabel("Max");

    unitModel = new DefaultComboBoxModel();

    rangePanel.add(minL);
    rangePanel.add(minSpin);

    rangePanel.add(maxL);
    rangePanel.add(maxSpin);
    runitBox = new JComboBox(unitModel);
    rangePanel.add(runitBox);

    DefaultComboBoxModel model = new DefaultComboBoxModel();
    typeBox = new JComboBox(model);

    // Item order fixes the index-to-type mapping used by the listeners: 0 Exactly is type 4, 1
    // Less Than is 2, and 2 Greater Than is 3.
    model.addElement("Exactly");
    model.addElement("Less Than");
    model.addElement("Greater Than");

    cunitBox = new JComboBox(unitModel);

    compPanel.add(typeBox);
    compPanel.add(compSpin);
    compPanel.add(cunitBox);

    cardPanel.add("Blank Card", exactPanel);
    cardPanel.add("Range Card", rangePanel);
    cardPanel.add("Comparison Card", compPanel);

    // The range card starts visible even though "any value" is selected; loadConstraint then picks
    // the card that matches the constraint.
    cardLayout.show(cardPanel, "Range Card");

    notspButton.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        // Item listeners fire on deselection too. Ignoring those events means a mode switch writes
        // the constraint once, from the newly selected button.
        if (! (e.getStateChange() == e.SELECTED)) {
          return;
        }

        cardLayout.show(cardPanel, "Blank Card");
        constraint.setType(0);
        fireConstraintChangeEvent();
      }
    });

    rangeButton.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        if (! (e.getStateChange() == e.SELECTED)) {
          return;
        }
        cardLayout.show(cardPanel, "Range Card");
        constraint.setType(1);
        // Entering range mode copies the visible spinner values in, so the constraint matches what
        // is displayed.
        constraint.setMin( (Number) minSpin.getValue());
        constraint.setMax( (Number) maxSpin.getValue());
        fireConstraintChangeEvent();
      }
    });

    compButton.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        if (! (e.getStateChange() == e.SELECTED)) {
          return;
        }

        cardLayout.show(cardPanel, "Comparison Card");
        // Uses the same index mapping as compAction.actionPerformed.
        if (typeBox.getSelectedIndex() == 0) {
          constraint.setType(4);
        }
        else if (typeBox.getSelectedIndex() == 1) {
          constraint.setType(2);
        }
        else {
          constraint.setType(3);
        }
        constraint.setRelativeConstraint( (Number) compSpin.getValue());
        fireConstraintChangeEvent();
      }
    });

    minSL = new SpinnerChangeListener(SpinnerChangeListener.MIN);
    minSpin.addChangeListener(minSL);

    maxSL = new SpinnerChangeListener(SpinnerChangeListener.MAX);
    maxSpin.addChangeListener(maxSL);

    compSL = new compAction();

    typeBox.addActionListener(compSL);
    compSpin.addChangeListener(compSL);

    runitBox.addActionListener(new unitAction());
    cunitBox.addActionListener(new unitAction());

    mainPanel.add(rButtonPanel);
    mainPanel.add(cardPanel);
    mainPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));

    // Spinners are 60 pixels wide and as tall as a unit box.
    Dimension fieldSize = new Dimension(60, (int) cunitBox.getPreferredSize().getHeight());

    minSpin.setPreferredSize(fieldSize);
    maxSpin.setPreferredSize(fieldSize);
    compSpin.setPreferredSize(fieldSize);

    int max = GeneralUtilities.getPreferredWidth(typeBox);
    Dimension d = typeBox.getPreferredSize();
    typeBox.setPreferredSize(new Dimension(max + 40, (int) d.getHeight()));

    add(mainPanel);

  }

  /**
   * Only MIN and MAX instances are created here; any other type sends the value to setConstraint.
   */
  private class SpinnerChangeListener
      implements ChangeListener {
    final static int EXACT = 0;

    final static int MIN = 1;

    final static int MAX = 2;

    int type;

    public SpinnerChangeListener(int type) {
      this.type = type;
    }

    public void stateChanged(javax.swing.event.ChangeEvent e) {
      if (type == MIN) {
        constraint.setMin( (Number) ( ( (JSpinner) e.getSource()).getValue()));
      }
      else if (type == MAX) {
        constraint.setMax( (Number) ( ( (JSpinner) e.getSource()).getValue()));
      }
      else {
        constraint.setConstraint( (Number) ( ( (JSpinner) e.getSource()).getValue()));
      }
      fireConstraintChangeEvent();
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
   * disturb the loop.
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

  public JPanel getMainPanel() {
    return mainPanel;
  }

  private class compAction
      implements ActionListener, ChangeListener {

    public void actionPerformed(ActionEvent e) {
      JComboBox list = (JComboBox) e.getSource();
      // With no selected item, the type and value are left alone, but listeners are still
      // notified.
      if (list.getSelectedItem() != null) {

        if (list.getSelectedIndex() == 0) {
          constraint.setType(4);

        }
        else if (list.getSelectedIndex() == 1) {
          constraint.setType(2);
        }
        else {
          constraint.setType(3);
        }

        constraint.setRelativeConstraint( (Number) compSpin.getValue());
      }

      fireConstraintChangeEvent();
    }

    /**
     * A spinner change rewrites only the comparison value and keeps the current type.
     */
    public void stateChanged(ChangeEvent e) {
      Number value = (Number) compSpin.getValue();

      constraint.setRelativeConstraint(value);

      fireConstraintChangeEvent();
    }
  }

  private class unitAction
      implements ActionListener {

    public void actionPerformed(ActionEvent e) {
      JComboBox t = (JComboBox) e.getSource();
      // Takes the unit from whichever box fired. Because the model is shared, the other box shows
      // the same selection.
      constraint.setUnit( (String) t.getSelectedItem());
      fireConstraintChangeEvent();
    }
  }

  /**
   * Replaces the edited constraint and reloads every widget from it; the previous constraint keeps
   * its last values.
   */
  public void setConstraint(NumericConstraint constraint) {
    this.constraint = constraint;
    loadConstraint();
  }

}
