/*
 * Builds the query filters that the Filters panel and the query graph use, from report types and
 * section types read once from the node's database. The first getInstance call runs both queries,
 * and that instance is kept for the process. Each getter then returns a new constraint, so values
 * entered in one filter box are not shared with another.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.config;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.EnumeratedConstraint;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.FieldConstraint;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.NumericConstraint;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.PlainTextConstraint;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.SearchTermConstraint;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DocumentTypeImpl;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_MiddleTierImpl;

import java.util.List;

/**
 * The filters a query can hold, as constraints still to be given their values: the report types
 * and section types are those of the node's database.
 */
public class SearchConfiguration {

	private static SearchConfiguration instance;

	private final List<DocumentTypeImpl> documentTypes;

	private final List<?> sectionTypes;

	/**
	 * Synchronized, so two threads making the first call still get one instance and the database
	 * is queried once. Later calls only return the kept object.
	 */
	public static synchronized SearchConfiguration getInstance() throws Exception {
		if (instance == null)
			instance = new SearchConfiguration();
		return instance;
	}

	/**
	 * Both lists come through the middle tier's shared session with HQL ordered by name, so the
	 * choices in the enumerated filters appear alphabetically.
	 */
	private SearchConfiguration() {
		CaTIES_MiddleTierImpl mt = CaTIES_MiddleTierImpl.getInstance();
		documentTypes = mt.getSession().createQuery("from DocumentTypeImpl d order by d.name").list();
		sectionTypes = mt.getSession().createQuery("from SectionTypeImpl s order by s.name").list();
	}

	/**
	 * The choices are the DocumentTypeImpl objects themselves, and FilterFlowGraph casts the
	 * chosen values back to DocumentTypeImpl.
	 */
	public FieldConstraint getSourcesConstraint() {
		return new EnumeratedConstraint("Document Type", "Report Type", documentTypes.toArray(), true);
	}

	public FieldConstraint getSearchTermConstraint() {
		return new SearchTermConstraint("Search Term", "Search Term");
	}

	/**
	 * This is an exact, case-sensitive match on the name, so a type named "Radiology" does not
	 * count. The loop stops at the first match.
	 */
	public boolean hasRadiologyDocumentType() {
		for (DocumentTypeImpl dt : documentTypes)
			if (dt.getName().equals("RADIOLOGY"))
				return true;
		return false;
	}

	public FieldConstraint getExamCodeConstraint() {
		return new PlainTextConstraint("Exam Code", "Exam Code");
	}

	public FieldConstraint getEventYearConstraint() {
		return new NumericConstraint("Event Year", "Event Year", true, null, null);
	}

	public FieldConstraint getTagsConstraint() {
		return new PlainTextConstraint("Tag", "Tag");
	}

	public FieldConstraint getGenderConstraint() {
		return new EnumeratedConstraint("Sex", "Sex", new Object[] { "Female Gender", "Male Gender", "Not Reported" }, false);
	}

	public FieldConstraint getAgeConstraint() {
		return new NumericConstraint("Age", "Age", true, new Object[] { "Year(s)" }, "Year(s)");
	}

	/**
	 * Returns the EnumeratedConstraint type rather than FieldConstraint, so callers can read the
	 * chosen section types without a cast.
	 */
	public EnumeratedConstraint getSectionTypesConstraint() {
		return new EnumeratedConstraint("Section Type", "Sections", sectionTypes.toArray(), true);
	}
}
