/*
 * Holds a numeric condition whose kind is chosen by type. TYPE_TEXT and OPERATORS are both indexed
 * by that type. Every number passes through toType(), so an integer field holds Integers and any
 * other field holds Floats. getQueryCondition writes cm comparisons carrying the unit, and
 * setValues reads them back.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints;

import java.util.Arrays;
import java.util.List;

import org.jdom.Element;

/**
 * A numeric field: any value (type 0), a range from min to max (1), less than (2), greater than (3)
 * or exactly (4) the relative value, in one of its units. An integer field keeps its values as
 * Integers, any other as Floats.
 */
public class NumericConstraint extends FieldConstraint {

	private static final String[] TYPE_TEXT = { "any value", "", "less than", "greater than", "exactly" };

	/**
	 * Types 0 and 1 have no single operator: 0 writes nothing, and 1 writes a gte/lte pair.
	 */
	private static final String[] OPERATORS = { null, null, "lt", "gt", "eq" };

	private final boolean integer;

	private final Object[] unitsDomain;

	private String unit;

	private int type;

	private Number min, max, relativeConstraint;

	public NumericConstraint(String name, String displayName, boolean integer, Object[] unitsDomain, String unit) {
		super(name, displayName);
		this.integer = integer;
		this.unitsDomain = unitsDomain;
		this.unit = unit;
		// All three numbers start at zero of the field's type.
		min = max = relativeConstraint = toType(0);
	}

	public NumericConstraint(NumericConstraint c) {
		this(c.name, c.displayName, c.integer, c.unitsDomain, c.unit);
		// unitsDomain is shared with the original. The Number values are immutable, so sharing
		// them is harmless.
		copy(c);
	}

	public void copy(NumericConstraint c) {
		unit = c.unit;
		type = c.type;
		min = c.min;
		max = c.max;
		relativeConstraint = c.relativeConstraint;
		not = c.not;
	}

	public FieldConstraint getCopy() {
		return new NumericConstraint(this);
	}

	private Number toType(Number n) {
		// Converts by truncation: on an integer field 3.7 becomes 3, and on a float field 40
		// becomes 40.0. Null stays null.
		return n == null ? null : integer ? (Number) Integer.valueOf(n.intValue()) : Float.valueOf(n.floatValue());
	}

	public boolean isInteger() {
		return integer;
	}

	public Object[] getUnitsDomain() {
		return unitsDomain;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Number getMin() {
		return min;
	}

	public void setMin(Number min) {
		this.min = toType(min);
	}

	public Number getMax() {
		return max;
	}

	public void setMax(Number max) {
		this.max = toType(max);
	}

	public Number getRelativeConstraint() {
		return relativeConstraint;
	}

	public void setRelativeConstraint(Number value) {
		relativeConstraint = toType(value);
	}

	/**
	 * The exact value: the relative value, asked for exactly.
	 */
	public void setConstraint(Number value) {
		type = 4;
		setRelativeConstraint(value);
	}

	public Element getQueryCondition() {
		if (type == 1)
			return join("and", Arrays.asList(compare("gte", cm(min)), compare("lte", cm(max))));
		return type == 0 ? null : compare(OPERATORS[type], cm(relativeConstraint));
	}

	/**
	 * A range from its gte and lte comparisons, else the relative value of its one comparison.
	 */
	protected void setValues(List<Element> comparisons) {
		// The unit comes from the first comparison. Two comparisons mean a range; one comparison's
		// operator name gives the type through OPERATORS, so "gt" gives 3. min and the relative
		// value come from the first value and max from the last, so a single "gt 5" sets all three
		// to 5.
		unit = value(comparisons.get(0)).getAttributeValue("unit");
		type = comparisons.size() > 1 ? 1 : Arrays.asList(OPERATORS).indexOf(comparisons.get(0).getName());
		min = relativeConstraint = toType(Double.valueOf(value(comparisons.get(0)).getText()));
		max = toType(Double.valueOf(value(comparisons.get(comparisons.size() - 1)).getText()));
	}

	private Element cm(Number value) {
		// String.valueOf writes a Float 40 as "40.0", which Double.valueOf reads back.
		Element cm = new Element("cm").setText(String.valueOf(value));
		return unit == null ? cm : cm.setAttribute("unit", unit);
	}

	/**
	 * Examples: "40 to 60 Year(s)" and "less than 5 Day(s)". "any value" is shown without a unit.
	 */
	protected String getValueText() {
		String units = unit == null ? "" : " " + unit;
		if (type == 0)
			return TYPE_TEXT[0];
		if (type == 1)
			return min + " to " + max + units;
		return TYPE_TEXT[type] + " " + relativeConstraint + units;
	}
}
