/*
 * Searches the MetaThesaurus through the EVS bean API: the phrase and this instance's limit go
 * into a search criteria object, and each returned Concept is wrapped in a ConceptUserObject. Null
 * or empty input returns an empty array, as does any exception from the search, which is logged at
 * fatal level.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.ncimetasearch;

import gov.nih.nci.EVS.bean.Concept;
import gov.nih.nci.EVS.bean.MetaThesaurusConcept;
import gov.nih.nci.EVS.search.MetaThesaurusConceptSearchCriteria;

import org.apache.log4j.Logger;

public class NCIMetaSearchEngineRMI implements NCIMetaSearchEngineInterface{
    /* logger */
    private static Logger logger = Logger.getLogger(NCIMetaSearchEngineRMI.class);

    /**
     * Per instance, unlike the static limit of NCIMetaSearchEngine; defaults to 10.
     */
    private int limit=10;

    public NCIMetaSearchEngineRMI(){
    }

    public void setLimit(int limit){
            this.limit = limit;
    }


    public Object[] search(String phrase){
        if(phrase == null || phrase.length() == 0)
            return new Object[0];

        MetaThesaurusConceptSearchCriteria mtsc = new MetaThesaurusConceptSearchCriteria();
        MetaThesaurusConcept mtc = new MetaThesaurusConcept();
        mtsc.setSearchTerm(phrase);
        mtsc.setLimit(limit);
        try {

            Concept[] concepts = mtc.search(mtsc);
            ConceptUserObject[] cuo = new ConceptUserObject[concepts.length];
            for(int i = 0; i < concepts.length; i++) {
                cuo[i] = new ConceptUserObject(concepts[i]);
            }
            return cuo;
        }catch(Exception e) {
            logger.fatal("SearchRMI:Exception thrown:" + e.getMessage());
            return new Object[0];
        }
    }
}
