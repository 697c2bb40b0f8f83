package edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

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

	/**
	 * Any of its values, one or more to a line.
	 */
	public Element getQueryCondition() {
		List<Element> values = new ArrayList<Element>();
		for (String value : constraint.trim().split("\\s+"))
			if (value.length() > 0)
				values.add(new Element("ctext").setText(value));
		return anyOf(values);
	}

	protected void setValues(List<Element> comparisons) {
		for (Element comparison : comparisons)
			constraint = (constraint + "\n" + value(comparison).getText()).trim();
	}

	protected String getValueText() {
		return constraint.trim().replaceAll("\\s+", ", ");
	}
}
