package edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints;

/**
 * The time between the events of two sub-queries, held by the edge that joins them.
 */
public class TemporalConstraint extends NumericConstraint {

	public static final String[] UNITS = { "Day(s)", "Month(s)", "Year(s)" };

	public TemporalConstraint() {
		super("Time Between", "Time Between", true, UNITS, UNITS[0]);
	}

	public TemporalConstraint(TemporalConstraint c) {
		this();
		copy(c);
	}

	public FieldConstraint getCopy() {
		return new TemporalConstraint(this);
	}
}
