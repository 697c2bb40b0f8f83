package edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints;

/**
 * Told when an editor has changed a constraint.
 */
public interface ConstraintChangeListener {

	public void constraintChanged(ConstraintChangeEvent e);
}
