/*
 * Declares a concept record holding cui, tui, name and semanticType strings next to id, version
 * and uuid. It also holds a raw collection linking it to ConceptReferent objects, which point back
 * through getConcept.
 */
package edu.jalvanex.opi.caBIG.caTIES.database.domain;

import java.util.Collection;

/**
Interface: edu.jalvanex.opi.caBIG.caTIES.database.domain.Concept
*/
public interface Concept
{    
    Long getId();
    void setId(Long id);    
    Long getVersion();
    void setVersion(Long version);    
    String getUuid();
    void setUuid(String uuid);    
    String getCui();
    void setCui(String cui);    
    String getTui();
    void setTui(String tui);    
    String getName();
    void setName(String name);    
    String getSemanticType();
    void setSemanticType(String semanticType);    
	/**
	 * The Collection is raw, so its elements come back as Object and need a cast to
	 * ConceptReferent.
	 */
	Collection getConceptReferentCollection();
	void setConceptReferentCollection(Collection conceptReferentCollection) ;
	void addConceptReferent(ConceptReferent conceptReferent) ;
}
