/*
 * Swing panel that edits a PlainTextConstraint's text in either a single-line field or a wrapping
 * text area. Every insertion or removal in the text's document copies the whole text into the
 * constraint and notifies each registered ConstraintChangeListener. setConstraint swaps in another
 * constraint and loads its text.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.dialogs;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.ConstraintChangeEvent;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.ConstraintChangeListener;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.PlainTextConstraint;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop.CaTIES_Aesthetics;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import org.jdesktop.swingx.prompt.PromptSupport;

public class PlainTextConstraintPanel extends JPanel {   
    private PlainTextConstraint constraint;

    private JScrollPane vds;
    
    private Vector changeListeners = new Vector();
    
    private JPanel mainPanel;
    
    private JTextComponent textField;

    /**
     * multiline picks a 5-row, 30-column wrapping JTextArea instead of a JTextField.
     */
    public PlainTextConstraintPanel (PlainTextConstraint constraint, boolean multiline) {
        super();
        
        this.initGUI(multiline);
        
        this.constraint = constraint;
            
        // The document listener is already attached here, so loading the text also runs
        // textBoxListener. The constraint must not be null.
        loadConstraint(); 
    }
    
    private void loadConstraint(){       
        // setText replaces the document contents, which fires removeUpdate and insertUpdate. The
        // loaded text is therefore written back into the constraint and listeners are notified.
        textField.setText(constraint.getConstraint());
    }
    
    DocumentListener textBoxListener = new DocumentListener(){
        // Attribute-only changes do not alter the text and are ignored.
        public void changedUpdate(DocumentEvent e) {            
        }

        public void insertUpdate(DocumentEvent e) {
            // Every keystroke or paste updates the constraint immediately and tells the listeners.
            constraint.setConstraint(textField.getText());            
            fireConstraintChangeEvent();
        }

        // Deletions take the same path as insertions, so the constraint always holds the full
        // current text.
        public void removeUpdate(DocumentEvent e) {
            constraint.setConstraint(textField.getText());            
            fireConstraintChangeEvent();
        }
    };

    protected void initGUI(boolean multiline)
    {              
        mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout());
        
        if (multiline) {
            textField = new JTextArea(5,30);                
            ((JTextArea)textField).setLineWrap(true);
        }else {
            textField = new JTextField();                
        }
        
        // PromptSupport shows this hint text while the field is empty.
        PromptSupport.setPrompt("You can copy a list of values here", textField);
        // Even the single-line field sits in a scroll pane, so both variants get the same border
        // below.
        JScrollPane scroll = new JScrollPane(textField);
        
        textField.getDocument().addDocumentListener(textBoxListener);
        
        mainPanel.add(scroll,BorderLayout.CENTER);
        
        this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        this.add(mainPanel);
        
        scroll.setBorder(CaTIES_Aesthetics.formSectionLineBorder);
        
        mainPanel.setOpaque(false);
    }
    
    public void disablePanel () {       
        textField.setEnabled(false);
    }
    
    /**
     * A listener already registered is not added again.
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
        // Dispatch runs over a copy, so listeners may register or unregister during the callback.
        Vector vtemp = (Vector)changeListeners.clone();
        for (int x = 0; x < vtemp.size(); x++) {
            ConstraintChangeListener target = null;
            if (vtemp.elementAt(x) instanceof ConstraintChangeListener) {
                target = (ConstraintChangeListener)vtemp.elementAt(x);
                target.constraintChanged(new ConstraintChangeEvent(this));
            }
        }
    }

    public void setConstraint(PlainTextConstraint c) {
        this.constraint=c;
        loadConstraint();
    }  
    
    public JPanel getMainPanel() {
        return this.mainPanel;
    }
    
    /**
     * Also toggles the text component, which the panel's own enabled flag would not do.
     */
    public void setEnabled (boolean enabled) {
        super.setEnabled(enabled);
        textField.setEnabled(enabled);
    }
}
