package edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.ncimetasearch.ConceptStringUserObject;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.ncimetasearch.caTIES_EVSConcept;
import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_JDomUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jdom.Element;
import org.jdom.output.Format;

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

	/**
	 * What the query asks of a document for this constraint, as the search engine reads it: a
	 * comparison (eq, neq, lt, gt, lte, gte) of the field with a value, or an and / or of them;
	 * null when it asks nothing.
	 */
	public abstract Element getQueryCondition();

	/**
	 * Takes the values and NOT of a condition that getQueryCondition() wrote: true when the field's
	 * condition, written again, is the same.
	 */
	public boolean setQueryCondition(Element condition) throws Exception {
		List<Element> comparisons = condition.getChild("variableComponent") == null ? condition.getChildren()
				: Collections.singletonList(condition);
		for (Element comparison : comparisons)
			if (!name.equals(comparison.getChildText("variableComponent")))
				return false;
		if (comparisons.isEmpty())
			return false;
		not = comparisons.get(0).getName().equals("neq");
		setValues(comparisons);
		Element written = getQueryCondition();
		return written != null && CaTIES_JDomUtils.convertElementToString(written, Format.getCompactFormat()).equals(
				CaTIES_JDomUtils.convertElementToString(condition, Format.getCompactFormat()));
	}

	/**
	 * Takes the values of the comparisons of the field, as getQueryCondition() writes them.
	 */
	protected abstract void setValues(List<Element> comparisons) throws Exception;

	/**
	 * The value element (cm, ctext or ccode) the comparison compares the field with.
	 */
	protected static Element value(Element comparison) {
		return (Element) comparison.getChildren().get(1);
	}

	/**
	 * The search term of the value element: a concept by its code, else text.
	 */
	protected static Object term(Element value) {
		return value.getName().equals("ccode") ? new ConceptStringUserObject(value.getText(), value.getAttributeValue("code"))
				: value.getText();
	}

	/**
	 * The field compared with the value element (cm, ctext or ccode).
	 */
	protected Element compare(String operator, Element value) {
		return new Element(operator).addContent(new Element("variableComponent").setText(name)).addContent(value);
	}

	/**
	 * The conditions joined by "and" or "or"; one alone as it is; none: null.
	 */
	protected static Element join(String operator, List<Element> conditions) {
		if (conditions.size() < 2)
			return conditions.isEmpty() ? null : conditions.get(0);
		return new Element(operator).setContent(conditions);
	}

	/**
	 * A search term in the section type (null: the whole text): a concept by its code, else text.
	 */
	protected static Element term(Object term, String sectionType) {
		Element value = term instanceof caTIES_EVSConcept ? new Element("ccode").setAttribute("code",
				((caTIES_EVSConcept) term).getCUI()) : new Element("ctext");
		value.setText(term.toString());
		return sectionType == null ? value : value.setAttribute("sectionType", sectionType);
	}

	/**
	 * Any of the values (with NOT: none of them).
	 */
	protected Element anyOf(List<Element> values) {
		List<Element> conditions = new ArrayList<Element>();
		for (Element value : values)
			conditions.add(compare(not ? "neq" : "eq", value));
		return join(not ? "and" : "or", conditions);
	}
}
