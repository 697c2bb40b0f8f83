package edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.ncimetasearch;

import gov.nih.nci.EVS.bean.Concept;
import gov.nih.nci.EVS.bean.DescLogicConcept;
import gov.nih.nci.EVS.search.DescLogicConceptSearchCriteria;

import org.apache.log4j.Logger;

/**
 * Searches the NCI Thesaurus of EVS for the concepts whose names begin with the phrase.
 */
public class NCIMetaSearchEngineThesaurusService implements NCIMetaSearchEngineInterface {

	private static Logger logger = Logger.getLogger(NCIMetaSearchEngineThesaurusService.class);

	private int limit = DEFAULT_LIMIT;

	public void setLimit(int limit) {
		this.limit = limit;
	}

	/**
	 * A null or empty phrase, or a failed search, gives an empty array.
	 */
	public Object[] search(String phrase) {
		if (phrase == null || phrase.length() == 0)
			return new Object[0];
		DescLogicConceptSearchCriteria criteria = new DescLogicConceptSearchCriteria();
		criteria.setVocabularyName("NCI_Thesaurus");
		criteria.setSearchTerm(phrase + "*");
		criteria.setLimit(limit);
		try {
			Concept[] concepts = new DescLogicConcept().search(criteria);
			ConceptUserObject[] cuo = new ConceptUserObject[concepts.length];
			for (int i = 0; i < concepts.length; i++)
				cuo[i] = new ConceptUserObject(concepts[i]);
			return cuo;
		} catch (Exception e) {
			logger.fatal("Thesaurus search failed: " + e.getMessage());
			return new Object[0];
		}
	}
}
