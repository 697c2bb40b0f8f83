package edu.jalvanex.opi.caBIG.caTIES.server.index;

import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DocumentImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.SectionImpl;

import java.util.HashMap;

/**
 * The sections of a document with one section per name: the fragments of sections that share a
 * name are joined by new lines and their concept code sets by spaces, in the document's order. The
 * merged sections are new objects, so the document's own sections are left as they are.
 */
public class CaTIES_DuplicateSectionMerger {

	private final HashMap<String, SectionImpl> reportSectionMap = new HashMap<String, SectionImpl>();

	public CaTIES_DuplicateSectionMerger(DocumentImpl document) {
		if (document.getSectionCollection() == null)
			return;
		for (SectionImpl section : document.getSectionCollection()) {
			SectionImpl mergedSection = reportSectionMap.get(section.getName());
			if (mergedSection == null) {
				mergedSection = new SectionImpl();
				mergedSection.setName(section.getName());
				mergedSection.setSectionType(section.getSectionType());
				mergedSection.setDocumentFragment(section.getDocumentFragment());
				mergedSection.setConceptCodeSet(section.getConceptCodeSet());
				reportSectionMap.put(section.getName(), mergedSection);
			} else {
				mergedSection.setDocumentFragment(join(mergedSection.getDocumentFragment(), section.getDocumentFragment(), "\n"));
				mergedSection.setConceptCodeSet(join(mergedSection.getConceptCodeSet(), section.getConceptCodeSet(), " "));
			}
		}
	}

	private static String join(String first, String second, String separator) {
		if (first == null)
			return second;
		return (second == null) ? first : first + separator + second;
	}

	public HashMap<String, SectionImpl> getReportSectionMap() {
		return reportSectionMap;
	}
}
