package edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.ncimetasearch;

import gov.nih.nci.evs.domain.MetaThesaurusConcept;

/**
 * A MetaThesaurus concept of caCORE's EVS, shown by its name.
 */
public class MetaThesaurusConceptUserObject implements caTIES_EVSConcept {

	private final MetaThesaurusConcept concept;

	public MetaThesaurusConceptUserObject(MetaThesaurusConcept concept) {
		this.concept = concept;
	}

	public String getCUI() {
		return concept.getCui();
	}

	public String toString() {
		return concept.getName();
	}
}
