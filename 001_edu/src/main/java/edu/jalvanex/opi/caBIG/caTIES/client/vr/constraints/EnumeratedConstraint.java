/*
 * Holds the values chosen for a field from a fixed domain. It writes them as ctext comparisons
 * joined by anyOf and reads them back by matching text to domain values.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jdom.Element;

/**
 * A field whose value is one of a list (its value domain): the values chosen, none meaning any
 * value.
 */
public class EnumeratedConstraint extends FieldConstraint {

	private final Object[] valueDomain;

	private final boolean multipleSelections;

	private Object[] constraint = new Object[0];

	public EnumeratedConstraint(String name, String displayName, Object[] valueDomain, boolean multipleSelections) {
		super(name, displayName);
		this.valueDomain = valueDomain;
		this.multipleSelections = multipleSelections;
	}

	public EnumeratedConstraint(EnumeratedConstraint c) {
		this(c.name, c.displayName, c.valueDomain, c.multipleSelections);
		// The chosen values are cloned, so changing the copy's array leaves this one alone. The
		// value domain is shared by both.
		copy(c);
	}

	public void copy(EnumeratedConstraint c) {
		constraint = c.constraint.clone();
		not = c.not;
	}

	public FieldConstraint getCopy() {
		return new EnumeratedConstraint(this);
	}

	public Object[] getEnumeratedValueDomain() {
		return valueDomain;
	}

	public boolean allowsMultipleSelections() {
		return multipleSelections;
	}

	public Object[] getConstraint() {
		return constraint;
	}

	/**
	 * Stores the given array itself, not a copy.
	 */
	public void setConstraint(Object[] values) {
		constraint = values;
	}

	/**
	 * Chosen values A and B give or(eq A, eq B). With NOT they give and(neq A, neq B). No values
	 * give null, meaning the field asks nothing.
	 */
	public Element getQueryCondition() {
		List<Element> values = new ArrayList<Element>();
		for (Object value : constraint)
			values.add(new Element("ctext").setText(value.toString()));
		return anyOf(values);
	}

	/**
	 * Each comparison's text is matched to the domain value whose toString equals it. A text with
	 * no match is dropped, so the rewritten condition differs and setQueryCondition returns false.
	 */
	protected void setValues(List<Element> comparisons) {
		List<Object> values = new ArrayList<Object>();
		for (Element comparison : comparisons)
			for (Object value : valueDomain)
				if (value.toString().equals(value(comparison).getText())) {
					values.add(value);
					break;
				}
		constraint = values.toArray();
	}

	protected String getValueText() {
		String values = Arrays.asList(constraint).toString();
		// For example, [A, B] becomes "A, B" once the brackets are cut.
		return constraint.length == 0 ? "any value" : values.substring(1, values.length() - 1);
	}
}
