/*
 * Declares the accessors an acquisition procedure record offers: a Long id and version, a uuid
 * string, one linked Specimen, and a raw collection of ConceptReferent objects with a typed add
 * method.
 */
package edu.jalvanex.opi.caBIG.caTIES.database.domain;

import java.util.Collection;

/**
Interface: edu.jalvanex.opi.caBIG.caTIES.database.domain.AcquisitionProcedure
*/
public interface AcquisitionProcedure
{    
    Long getId();
    void setId(Long id);    
    Long getVersion();
    void setVersion(Long version);    
    String getUuid();
    void setUuid(String uuid);    
	Collection getConceptReferentCollection();
	Specimen getSpecimen();
	void setSpecimen(Specimen specimen) ;
	void setConceptReferentCollection(Collection conceptReferentCollection) ;
	void addConceptReferent(ConceptReferent conceptReferent) ;
}
