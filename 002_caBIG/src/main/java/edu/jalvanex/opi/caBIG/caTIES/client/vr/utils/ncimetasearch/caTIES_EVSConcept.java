package edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.ncimetasearch;

/**
 * A concept a search engine found, by its UMLS concept unique identifier.
 */
public interface caTIES_EVSConcept {

	public String getCUI();
}
