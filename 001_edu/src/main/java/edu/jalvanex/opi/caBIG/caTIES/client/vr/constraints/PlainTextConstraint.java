package edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints;

/**
 * A field matched by values typed or pasted as text, one or more to a line.
 */
public class PlainTextConstraint extends FieldConstraint {

	private String constraint = "";

	public PlainTextConstraint(String name, String displayName) {
		super(name, displayName);
	}

	public String getConstraint() {
		return constraint;
	}

	public void setConstraint(String constraint) {
		this.constraint = constraint;
	}

	public FieldConstraint getCopy() {
		PlainTextConstraint c = new PlainTextConstraint(name, displayName);
		c.constraint = constraint;
		c.not = not;
		return c;
	}

	protected String getValueText() {
		return constraint.trim().replaceAll("\\s+", ", ");
	}
}
