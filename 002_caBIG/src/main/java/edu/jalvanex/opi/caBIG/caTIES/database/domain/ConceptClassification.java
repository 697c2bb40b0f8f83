/*
 * Declares a named classification with id, version and uuid, plus a raw collection of
 * ConceptReferent objects. ConceptReferent declares the reverse link through
 * getConceptClassification, so both sides of the relationship are present.
 */
package edu.jalvanex.opi.caBIG.caTIES.database.domain;

import java.util.Collection;

/**
Interface: edu.jalvanex.opi.caBIG.caTIES.database.domain.ConceptClassification
*/
public interface ConceptClassification
{    
    Long getId();
    void setId(Long id);    
    Long getVersion();
    void setVersion(Long version);    
    String getUuid();
    void setUuid(String uuid);    
    String getName();
    void setName(String name);    
	Collection getConceptReferentCollection();
	void setConceptReferentCollection(Collection conceptReferentCollection) ;
	void addConceptReferent(ConceptReferent conceptReferent) ;
}
