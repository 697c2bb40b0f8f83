/*
 * Plugs numeric constraints into AbstractConstraintDialog: it edits a copy-constructed
 * NumericConstraint in a NumericConstraintPanel. On save it passes the edited constraint to the
 * original's copy method, then puts the original's bounds in order.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.dialogs;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.FieldConstraint;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.NumericConstraint;

import java.awt.Frame;

import javax.swing.JPanel;

public class NumericConstraintDialog extends AbstractConstraintDialog{

    public NumericConstraintDialog(Frame frame, FieldConstraint fc){
        super(frame, fc);
    }

    protected FieldConstraint getCopyOfConstraint(FieldConstraint fc){
        return new NumericConstraint((NumericConstraint)fc);
    }
    
    protected JPanel getConstraintPanel(FieldConstraint fc){
        return new NumericConstraintPanel((NumericConstraint)fc);
    }
    
    protected boolean handleSaveAction(FieldConstraint oldfc, FieldConstraint newfc){
        ((NumericConstraint)oldfc).copy((NumericConstraint)newfc);

        // swap min and max if they were entered the wrong way round
        if(((NumericConstraint)oldfc).getMin().floatValue()>((NumericConstraint)oldfc).getMax().floatValue()){
            // Bounds are compared as floats, so Integer and Float bounds compare by value. For
            // example, min 10 and max 3 become min 3 and max 10, while equal bounds are left as
            // they are. Both getMin and getMax must be non-null here, or floatValue throws a
            // NullPointerException.
            Object tmp = ((NumericConstraint)oldfc).getMax();
            ((NumericConstraint)oldfc).setMax(((NumericConstraint)oldfc).getMin());
            ((NumericConstraint)oldfc).setMin((Number)tmp);
        }
        // Returns true whether or not a swap happened, so saving is never refused here.
        return true;
     }

}
