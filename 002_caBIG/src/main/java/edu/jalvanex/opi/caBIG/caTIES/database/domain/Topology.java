/*
 * Declares a topology record with id, version and uuid and a raw ConceptReferent collection.
 * Diagnosis, ReportSection and Specimen each declare Topology collections of their own.
 */
package edu.jalvanex.opi.caBIG.caTIES.database.domain;

import java.util.Collection;

/**
Interface: edu.jalvanex.opi.caBIG.caTIES.database.domain.Topology
*/
public interface Topology
{    
    Long getId();
    void setId(Long id);    
    Long getVersion();
    void setVersion(Long version);    
    String getUuid();
    void setUuid(String uuid);    
	Collection getConceptReferentCollection();
	void setConceptReferentCollection(Collection conceptReferentCollection) ;
	void addConceptReferent(ConceptReferent conceptReferent) ;
}
