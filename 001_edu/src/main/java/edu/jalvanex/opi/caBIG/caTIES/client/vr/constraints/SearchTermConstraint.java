/*
 * Holds search terms and the section types they are limited to. getQueryCondition writes one value
 * element per term and section, in term-major order, and setValues relies on that order to recover
 * both lists.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints;

import edu.jalvanex.opi.caBIG.caTIES.client.config.SearchConfiguration;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.SectionTypeImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jdom.Element;

/**
 * Search terms, texts (Strings) or concepts, any of which may match, in the sections chosen (none
 * chosen: the whole document).
 */
public class SearchTermConstraint extends FieldConstraint {

	private List<Object> constraint = new ArrayList<Object>();

	private List<SectionTypeImpl> sectionTypeSelection = new ArrayList<SectionTypeImpl>();

	public SearchTermConstraint(String name, String displayName) {
		super(name, displayName);
	}

	/**
	 * Returns the live list, so callers edit the terms in place. The setters store the lists they
	 * are given.
	 */
	public List<Object> getConstraint() {
		return constraint;
	}

	public void setConstraint(List<Object> terms) {
		constraint = terms;
	}

	public Collection<SectionTypeImpl> getSectionTypeSelection() {
		return sectionTypeSelection;
	}

	public void setSectionTypeSelection(List<SectionTypeImpl> sectionTypes) {
		sectionTypeSelection = sectionTypes;
	}

	public FieldConstraint getCopy() {
		SearchTermConstraint c = new SearchTermConstraint(name, displayName);
		// The lists are copied so edits to either side stay apart; the terms and section types
		// themselves are shared.
		c.constraint = new ArrayList<Object>(constraint);
		c.sectionTypeSelection = new ArrayList<SectionTypeImpl>(sectionTypeSelection);
		c.not = not;
		return c;
	}

	/**
	 * Any of the terms in any of the sections chosen.
	 */
	public Element getQueryCondition() {
		List<Element> terms = new ArrayList<Element>();
		// Terms A and B in sections S1 and S2 give A/S1, A/S2, B/S1, B/S2, then or of eq (with
		// NOT, and of neq).
		for (Object term : constraint)
			if (sectionTypeSelection.isEmpty())
				terms.add(term(term, null));
			else
				for (SectionTypeImpl sectionType : sectionTypeSelection)
					terms.add(term(term, sectionType.getName()));
		return anyOf(terms);
	}

	/**
	 * The terms, and the sections each term is written for (the section types of the configuration).
	 */
	protected void setValues(List<Element> comparisons) throws Exception {
		// Collects distinct section names in first-seen order. Null counts as one when the terms
		// were written for the whole text.
		List<String> sections = new ArrayList<String>();
		for (Element comparison : comparisons)
			if (!sections.contains(value(comparison).getAttributeValue("sectionType")))
				sections.add(value(comparison).getAttributeValue("sectionType"));
		// Steps by the section count, so with 4 comparisons and 2 sections, i is 0 and 2, giving A
		// and B.
		for (int i = 0; i < comparisons.size(); i += sections.size())
			constraint.add(term(value(comparisons.get(i))));
		// Names are matched to configured types by toString. Null matches none, leaving the
		// selection empty, which means the whole document.
		for (String section : sections)
			for (Object type : SearchConfiguration.getInstance().getSectionTypesConstraint().getEnumeratedValueDomain())
				if (type.toString().equals(section))
					sectionTypeSelection.add((SectionTypeImpl) type);
	}

	/**
	 * Terms are joined with " OR "; the sections are not shown.
	 */
	protected String getValueText() {
		StringBuffer terms = new StringBuffer();
		for (Object term : constraint)
			terms.append(terms.length() == 0 ? "" : " OR ").append(term);
		return terms.toString();
	}
}
