/*
 * Plugs enumerated constraints into AbstractConstraintDialog: it supplies a copy-constructed
 * EnumeratedConstraint for editing, an EnumeratedConstraintPanel built on that copy, and a save
 * step that passes the edited constraint to the original's copy method.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.dialogs;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.EnumeratedConstraint;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.FieldConstraint;

import java.awt.Frame;

import javax.swing.JPanel;

public class EnumeratedConstraintDialog extends AbstractConstraintDialog{

    public EnumeratedConstraintDialog(Frame frame, FieldConstraint fc){
        super(frame, fc);
    }

    /**
     * The cast means any FieldConstraint that is not an EnumeratedConstraint fails here with a
     * ClassCastException.
     */
    protected FieldConstraint getCopyOfConstraint(FieldConstraint fc){
        return new EnumeratedConstraint((EnumeratedConstraint)fc);
    }
    
    protected JPanel getConstraintPanel(FieldConstraint fc){
        return new EnumeratedConstraintPanel((EnumeratedConstraint)fc);
    }
    
    /**
     * Returns true once copy has run, so this subclass never reports a refused save.
     */
    protected boolean handleSaveAction(FieldConstraint oldfc, FieldConstraint newfc){
        ((EnumeratedConstraint)oldfc).copy((EnumeratedConstraint)newfc);
        return true;
    }
}
