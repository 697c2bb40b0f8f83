package edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints;

import java.util.EventObject;

/**
 * A constraint changed in the editor that is its source.
 */
public class ConstraintChangeEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public ConstraintChangeEvent(Object source) {
		super(source);
	}
}
