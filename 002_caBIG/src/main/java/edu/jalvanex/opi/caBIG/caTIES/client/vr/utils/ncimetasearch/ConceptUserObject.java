package edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.ncimetasearch;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets.searchablejtree.SearchableObject;

import gov.nih.nci.EVS.bean.Concept;

/**
 * An EVS concept as a tree or list shows it, by its name; searchable in the thesaurus tree.
 */
public class ConceptUserObject implements caTIES_EVSConcept, SearchableObject {

	private final Concept concept;

	private boolean searchMatch;

	public ConceptUserObject(Concept concept) {
		this.concept = concept;
	}

	/**
	 * The UMLS CUI, or the concept's code where it has none.
	 */
	public String getCUI() {
		return concept.getConceptUniqueIdentifier() == null ? concept.getConceptCode()
				: concept.getConceptUniqueIdentifier().getCUI();
	}

	public boolean isSearchMatch() {
		return searchMatch;
	}

	public void setSearchMatch(boolean matchStatus) {
		searchMatch = matchStatus;
	}

	public String getSearchableText() {
		return concept.getName();
	}

	public String toString() {
		return concept.getName();
	}
}
