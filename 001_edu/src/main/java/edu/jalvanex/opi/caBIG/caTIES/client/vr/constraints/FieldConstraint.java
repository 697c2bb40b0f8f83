package edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints;

/**
 * A search field's condition as a filter box of the query holds it: the field it asks about (the
 * query's variable, such as "Age"), the name shown for it, and whether the documents must NOT meet
 * it.
 */
public abstract class FieldConstraint {

	protected final String name;

	protected final String displayName;

	protected boolean not;

	protected FieldConstraint(String name, String displayName) {
		this.name = name;
		this.displayName = displayName;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public boolean isNOT() {
		return not;
	}

	public void setNOT(boolean not) {
		this.not = not;
	}

	/**
	 * An independent copy, so editing it leaves this one as it is.
	 */
	public abstract FieldConstraint getCopy();

	/**
	 * The box's label: the display name, then what is asked ("Age: 40 to 60").
	 */
	public String toString() {
		String value = getValueText();
		return (not ? "NOT " : "") + displayName + (value.length() == 0 ? "" : ": " + value);
	}

	protected abstract String getValueText();
}
