/*
 * Swing panel that edits a NumericConstraint through three radio buttons (any value, range,
 * comparison), with a CardLayout showing the matching card of spinners and combo boxes. The
 * constraint type codes are 0 any value, 1 range, 2 less than, 3 greater than and 4 exactly.
 * loadConstraint copies the constraint into the widgets with the spinner and type-box listeners
 * detached, then reattaches them. After that, each widget listener writes its value straight into
 * the constraint and notifies every registered ConstraintChangeListener. Both unit combo boxes
 * share one model, so a unit picked in one is selected in the other.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.dialogs;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.ConstraintChangeEvent;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.ConstraintChangeListener;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.NumericConstraint;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.UIUtilities;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

public class NumericConstraintPanel extends JPanel {
    Logger logger = Logger.getLogger(this.getClass());
    
    private CardLayout cardLayout;
    private JPanel cardPanel;
    
    private ButtonGroup searchTypeGroup;

    private JSpinner minSpin;
    /**
     * Kept in a field so loadConstraint can detach and reattach the same listener around model
     * replacement.
     */
    private SpinnerChangeListener minSL;
    private JSpinner maxSpin;
    private SpinnerChangeListener maxSL;
    private JSpinner compSpin;
    /**
     * One instance serves both compSpin and typeBox, and loadConstraint detaches it from both.
     */
    private CompAction compSL;
    
    private JRadioButton notspButton;
    private JRadioButton rangeButton;
    private JRadioButton compButton;
    
    private JComboBox typeBox;
    private JPanel mainPanel;
    
    private JComboBox runitBox;
    private JComboBox cunitBox;
    /**
     * Shared by runitBox and cunitBox, so they always list the same units and hold one selection.
     */
    private DefaultComboBoxModel unitModel;
    
    private NumericConstraint constraint;
    
    /**
     * Holds no duplicates, because addConstraintChangeListener ignores a listener that is already
     * registered.
     */
    private Vector<ConstraintChangeListener> changeListeners = new Vector<ConstraintChangeListener>();
   
    public NumericConstraintPanel(NumericConstraint constraint) {
        super();
        
        // The widgets must exist before loadConstraint fills them, so the GUI is built first and
        // the constraint assigned after.
        initGUI();        
        this.constraint = constraint; 
        
        loadConstraint();        
    }
    
    private void loadConstraint(){        
        // With no constraint, the widgets keep the defaults set in initGUI.
        if (constraint == null) {
            return;
        }
        
        Object [] ud = constraint.getUnitsDomain();
        Object unit = constraint.getUnit();
        
        // Clearing the shared model empties both unit boxes at once.
        unitModel.removeAllElements();        
        if (ud == null || ud.length <= 0) {
            runitBox.setVisible(false);
            cunitBox.setVisible(false);
        }else {
            runitBox.setVisible(true);
            cunitBox.setVisible(true);
            for (int i = 0; i < ud.length; i++)
                unitModel.addElement(ud[i]);
            
            // On an empty DefaultComboBoxModel, addElement selects the first item, so without a
            // stored unit that first unit stays selected and nothing is written back.
            if (unit != null) {
                unitModel.setSelectedItem(unit);
                constraint.setUnit((String)unit);
            }
        }
        
        // Detached so that replacing the spinner models and selecting a typeBox item below do not
        // run CompAction or SpinnerChangeListener. Otherwise they would overwrite the constraint's
        // type and values and fire events. The radio-button item listeners stay attached, so
        // selecting a different button further down still writes its type back and notifies
        // listeners.
        minSpin.removeChangeListener(minSL);
        maxSpin.removeChangeListener(maxSL);
        compSpin.removeChangeListener(compSL);
        typeBox.removeActionListener(compSL);
        
        Long min = constraint.getMin(); 
        SpinnerModel minmodel = null;
        // A missing minimum is shown as 0 but not stored until the user edits it.
        if (min == null) {
            min = new Long(0);
        }
            
        // The arguments are value, lower bound 0, no upper bound and step 1. All are Longs, so the
        // casts of getValue to Long elsewhere hold. A stored negative value makes this constructor
        // throw IllegalArgumentException.
        minmodel = new SpinnerNumberModel(min, new Long(0), null, new Long(1));
            
        Long max = constraint.getMax(); 
        SpinnerModel maxmodel = null;
        if (max == null) {
            max = new Long(0);
        }
            
        maxmodel = new SpinnerNumberModel(max, new Long(0), null, new Long(1));
            
        Long rel = constraint.getRelativeConstraint(); 
            
        SpinnerModel relmodel = null;
        if (rel == null) {
            rel = new Long(0);
        }
            
        relmodel = new SpinnerNumberModel(rel, new Long(0), null, new Long(1));
        
        // type 2 = less than, 3 = greater than, 4 = exactly
        if (constraint.getType() == 2) {
            // Types 0 and 1 leave typeBox showing whatever it showed before.
            typeBox.setSelectedItem("Less Than");
        }else if (constraint.getType() == 3) {
            typeBox.setSelectedItem("Greater Than");
        }else if (constraint.getType() == 4) {
            typeBox.setSelectedItem("Exactly");
        }
        
        minSpin.setModel(minmodel);
        maxSpin.setModel(maxmodel);
        compSpin.setModel(relmodel);
        
        minSpin.addChangeListener(minSL);
        maxSpin.addChangeListener(maxSL);
        compSpin.addChangeListener(compSL);
        typeBox.addActionListener(compSL);
            
        // type 0 = any value, 1 = range, otherwise a comparison
        if (constraint.getType() == 0) {
            notspButton.setSelected(true);
            cardLayout.show(cardPanel, "Blank Card");
        }else if (constraint.getType() == 1) {
            rangeButton.setSelected(true);
            cardLayout.show(cardPanel, "Range Card");
        }else {
            compButton.setSelected(true);
            cardLayout.show(cardPanel, "Comparison Card");
        }
        
        // The "####" pattern shows plain digits without grouping separators. The editors are set
        // after setModel because a NumberEditor works on the spinner's current model.
        JComponent ne = new JSpinner.NumberEditor(maxSpin, "####");
        maxSpin.setEditor(ne);
        ne = new JSpinner.NumberEditor(maxSpin, "####");
        maxSpin.setEditor(ne);
        ne = new JSpinner.NumberEditor(minSpin, "####");
        minSpin.setEditor(ne);
        ne = new JSpinner.NumberEditor(compSpin, "####");
        compSpin.setEditor(ne);
        
        // Both unit boxes get the same width, taken from UIUtilities.getPreferredWidth on cunitBox
        // plus 40 pixels, and keep cunitBox's current preferred height.
        int maxwidth = UIUtilities.getPreferredWidth(cunitBox);
        
        Dimension d = cunitBox.getPreferredSize();
        cunitBox.setPreferredSize(new Dimension(maxwidth + 40, (int)d.getHeight()));
        runitBox.setPreferredSize(new Dimension(maxwidth + 40, (int)d.getHeight()));
    }

    /**
     * Called once from the constructor while constraint is still null, so no listener may touch
     * the constraint during construction.
     */
    protected void initGUI()
    {
        this.mainPanel = new JPanel();
        this.mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
        
        JPanel radioButtonPanel = new JPanel();
        
        this.searchTypeGroup = new ButtonGroup();
        
        this.notspButton = new JRadioButton("any value");
        this.rangeButton = new JRadioButton("ranging between");
        this.compButton = new JRadioButton("equal/less/greater");
        
        this.searchTypeGroup.add(notspButton);
        this.searchTypeGroup.add(rangeButton);
        this.searchTypeGroup.add(compButton);
        
        // Selected before any item listener is attached, so this selection never reaches the
        // still-null constraint.
        notspButton.setSelected(true);
        
        JPanel rButtonPanel = new JPanel();
        rButtonPanel.add(notspButton);
        rButtonPanel.add(rangeButton);
        rButtonPanel.add(compButton);
        
        cardPanel = new JPanel();
        cardLayout = new CardLayout();
        cardPanel.setLayout(cardLayout);
        
        JPanel exactPanel = new JPanel();
        JPanel rangePanel = new JPanel();
        JPanel compPanel = new JPanel();
        
        // The starting models use the same bounds as loadConstraint: value 0, minimum 0, no
        // maximum, step 1.
        SpinnerModel minmodel = new SpinnerNumberModel(new Long(0), new Long(0), null, new Long(1));
        minSpin = new JSpinner(minmodel);
        
        SpinnerModel maxmodel = new SpinnerNumberModel(new Long(0), new Long(0), null, new Long(1));
        maxSpin = new JSpinner(maxmodel);
        
        SpinnerModel compmodel = new SpinnerNumberModel(new Long(0), new Long(0), null, new Long(1));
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
        // The order fixes the index-to-type mapping used by compButton and CompAction: index 0
        // Exactly gives 4, index 1 Less Than gives 2, index 2 Greater Than gives 3.
        model.addElement("Exactly");
        model.addElement("Less Than");
        model.addElement("Greater Than");
                
        cunitBox = new JComboBox(unitModel);               
            
        compPanel.add(typeBox);
        compPanel.add(compSpin);
        compPanel.add(cunitBox);
                
        // These card names must match the strings passed to cardLayout.show in loadConstraint and
        // in the radio-button listeners.
        cardPanel.add("Blank Card", exactPanel);
        cardPanel.add("Range Card", rangePanel);
        cardPanel.add("Comparison Card", compPanel);
        
        // The range card shows first even though "any value" is selected; loadConstraint brings
        // the card in line with a non-null constraint.
        cardLayout.show(cardPanel, "Range Card");
        
        notspButton.addItemListener(new ItemListener(){
            public void itemStateChanged(ItemEvent e) {
                // A button switch fires a DESELECTED event for the old button and a SELECTED event
                // for the new one, and only the newly selected button acts.
                if (e.getStateChange() == ItemEvent.DESELECTED) {
                    return;
                }
                
                cardLayout.show(cardPanel, "Blank Card");                
                constraint.setType(0);
                fireConstraintChangeEvent();
            }
        });
        
        rangeButton.addItemListener(new ItemListener(){
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.DESELECTED) {
                    return;
                }
                
                cardLayout.show(cardPanel, "Range Card");                
                // Switching to range stores the bounds the spinners currently show, so the
                // constraint matches the visible card.
                constraint.setType(1);               
                constraint.setMin((Long)minSpin.getValue());                
                constraint.setMax((Long)maxSpin.getValue());
                
                fireConstraintChangeEvent();
            }
        });
        
        compButton.addItemListener(new ItemListener(){
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.DESELECTED) {
                    return;
                }
                
                cardLayout.show(cardPanel, "Comparison Card");
                                                                    
                // The comparison type comes from the typeBox index; for example, "Less Than" at
                // index 1 sets type 2.
                if (typeBox.getSelectedIndex() == 0) {
                    constraint.setType(4);
                }else if (typeBox.getSelectedIndex() == 1) {
                    constraint.setType(2);
                }else {
                    constraint.setType(3);
                }                   
                
                constraint.setRelativeConstraint((Long)compSpin.getValue());
                
                fireConstraintChangeEvent();
            }
        });
        
        // The MIN and MAX tags decide which constraint field perform writes.
        minSL = new SpinnerChangeListener(SpinnerChangeListener.MIN);
        minSpin.addChangeListener(minSL);
        minSpin.addKeyListener(minSL);
                
        maxSL = new SpinnerChangeListener(SpinnerChangeListener.MAX);
        maxSpin.addChangeListener(maxSL);
        maxSpin.addKeyListener(maxSL);
                
        compSL = new CompAction();
        typeBox.addActionListener(compSL);
        compSpin.addChangeListener(compSL);
        compSpin.addKeyListener(compSL);
        
        // Each box has its own unitAction, but the shared model means a selection in either box
        // reaches the constraint.
        runitBox.addActionListener(new unitAction());
        cunitBox.addActionListener(new unitAction());
                
        this.mainPanel.add(rButtonPanel);
        this.mainPanel.add(cardPanel);
        
        notspButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        rangeButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        compButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        
        // All three spinners get a fixed 60-pixel width and the unit box's preferred height.
        Dimension fieldSize = new Dimension(60, (int)cunitBox.getPreferredSize().getHeight());
                
        minSpin.setPreferredSize(fieldSize);
        maxSpin.setPreferredSize(fieldSize);
        compSpin.setPreferredSize(fieldSize);
        
        int max = UIUtilities.getPreferredWidth(this.typeBox);
                
        Dimension d = this.typeBox.getPreferredSize();
        typeBox.setPreferredSize(new Dimension(max + 40, (int)d.getHeight()));
        
        rButtonPanel.setOpaque(false);
        notspButton.setOpaque(false);
        rangeButton.setOpaque(false);
        compButton.setOpaque(false);
        cardPanel.setOpaque(false);
        exactPanel.setOpaque(false);
        rangePanel.setOpaque(false);
        compPanel.setOpaque(false);
        this.mainPanel.setOpaque(false);
        
        this.setOpaque(false);
        this.setLayout(new BorderLayout());
        this.add(mainPanel);
    }
    
    /**
     * Writes one spinner's Long value into the constraint field chosen by type (MIN to setMin, MAX
     * to setMax, any other tag to setConstraint), then fires a change event. It reacts both to
     * model changes and to typed digits.
     */
    private class SpinnerChangeListener implements ChangeListener, KeyListener {
        static final int EXACT = 0;
        static final int MIN = 1;
        static final int MAX = 2;
        
        int type;
        
        public SpinnerChangeListener (int type)
        {
            this.type = type;           
        }

        public void stateChanged(ChangeEvent e) {
            perform((JSpinner)e.getSource());
        }
        
        private void perform(JSpinner s) {            
            if (type == MIN) {
                constraint.setMin((Long)s.getValue());                
            }else if (type == MAX) {
                constraint.setMax((Long)s.getValue());
            }else {
                constraint.setConstraint((Long)s.getValue());
            }
          
            fireConstraintChangeEvent();
        }
                
        public void keyPressed(KeyEvent e) {            
        }

        public void keyReleased(KeyEvent e) {            
        }
        
        /**
         * Only respond to key typed events if they are number keys
         */
        public void keyTyped(KeyEvent e) {                       
            // Only digit characters trigger perform, which re-sends the spinner's current value.
            if (e.getKeyChar() >= '0' && e.getKeyChar() <= '9') {               
                perform((JSpinner)e.getSource());
            } 
        }               
    }
    
    /**
     * A listener already in the list is not added a second time, so it receives each event once.
     */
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
    
    private void fireConstraintChangeEvent () {
        // Dispatch runs over a copy, so a listener that adds or removes listeners during the
        // callback does not disturb the loop. Each listener gets a fresh event whose source is
        // this panel.
        Vector vtemp = (Vector)changeListeners.clone();
        for (int x = 0; x < vtemp.size(); x++) {
            ConstraintChangeListener target = null;
            if (vtemp.elementAt(x) instanceof ConstraintChangeListener) {
                target = (ConstraintChangeListener)vtemp.elementAt(x);
                target.constraintChanged(new ConstraintChangeEvent(this));
            }
        }
    }
    
    public JPanel getMainPanel() {
        return this.mainPanel;
    }
   
    /**
     * Keeps the comparison part of the constraint in step with the widgets. A typeBox action sets
     * the type code and value, while a compSpin change or typed digit updates only the value.
     */
    private class CompAction implements ActionListener, ChangeListener, KeyListener {                   
        public void actionPerformed(ActionEvent e) {           
            JComboBox list = (JComboBox)e.getSource();
            // With no selection, the type and value stay unchanged, but listeners are still
            // notified.
            if (list.getSelectedItem() != null) {
                if (list.getSelectedIndex() == 0) {
                    constraint.setType(4);
                }else if (list.getSelectedIndex() == 1) {
                    constraint.setType(2);
                }else {
                    constraint.setType(3);
                }
                
                constraint.setRelativeConstraint((Long)compSpin.getValue());
            }
            
            fireConstraintChangeEvent();
        }

        public void stateChanged(ChangeEvent e) {            
            logger.debug("compSpin State Changed value:"+compSpin.getValue());
            // Only the value changes here; the comparison type is left as it was.
            Long value = (Long)compSpin.getValue();
            
            constraint.setRelativeConstraint(value);
            
            fireConstraintChangeEvent();
        }
        
        
        public void keyPressed(KeyEvent e) {            
        }

        public void keyReleased(KeyEvent e) {            
        }
        
        public void keyTyped(KeyEvent e) {
            if (e.getKeyChar() >= '0' && e.getKeyChar() <= '9') {
                Long value = (Long)compSpin.getValue();

                logger.debug("compSpin State Changed value:"+compSpin.getValue());

                constraint.setRelativeConstraint(value);

                fireConstraintChangeEvent();
            }           
        }       
    }
    
    /**
     * Copies the chosen unit into the constraint. The String cast requires every entry of the unit
     * domain to be a String.
     */
    private class unitAction implements ActionListener {        
        public void actionPerformed(ActionEvent e) {
            JComboBox t = (JComboBox)e.getSource();
            
            constraint.setUnit((String)t.getSelectedItem());
            
            fireConstraintChangeEvent();
        }
    }

    /**
     * Swaps in another constraint and refills every widget from it through loadConstraint.
     */
    public void setConstraint(NumericConstraint constraint) {
        this.constraint = constraint;
        
        loadConstraint();
    }
    
    /**
     * Re-reads the current constraint into the widgets, for when its values have changed outside
     * this panel.
     */
    public void reload() {
        loadConstraint();
    }
}
