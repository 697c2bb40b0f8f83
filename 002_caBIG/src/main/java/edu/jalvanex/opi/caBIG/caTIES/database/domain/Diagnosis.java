/*
 * Declares a diagnosis record with id, version and uuid and two raw collections, one of
 * ConceptReferent and one of Topology, each with a typed add method. Specimen in turn declares a
 * collection of Diagnosis.
 */
package edu.jalvanex.opi.caBIG.caTIES.database.domain;

import java.util.Collection;

/**
Interface: edu.jalvanex.opi.caBIG.caTIES.database.domain.Diagnosis
*/
public interface Diagnosis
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
	Collection getTopologyCollection();
	void setTopologyCollection(Collection topologyCollection) ;
	void addTopology(Topology topology) ;
}
