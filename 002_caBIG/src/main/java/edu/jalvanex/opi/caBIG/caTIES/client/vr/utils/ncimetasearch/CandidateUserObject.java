package edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.ncimetasearch;

import gov.nih.nlm.nls.nlp.textfeatures.Candidate;

/**
 * A candidate concept MMTx found for a phrase, shown by its name.
 */
public class CandidateUserObject implements caTIES_EVSConcept {

	private final Candidate candidate;

	public CandidateUserObject(Candidate candidate) {
		this.candidate = candidate;
	}

	public String getCUI() {
		return candidate.getCUI();
	}

	public String toString() {
		return candidate.getConcept();
	}
}
