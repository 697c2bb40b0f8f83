/*
 * Declares an application record with id, version, uuid, revision and name, plus a raw collection
 * with a typed addExecution method taking Execution. Because the Collection is raw, readers must
 * cast each element.
 */
package edu.jalvanex.opi.caBIG.caTIES.database.domain;

import java.util.Collection;

/**
Interface: edu.jalvanex.opi.caBIG.caTIES.database.domain.Application
*/
public interface Application
{    
    Long getId();
    void setId(Long id);    
    Long getVersion();
    void setVersion(Long version);    
    String getUuid();
    void setUuid(String uuid);    
    String getRevision();
    void setRevision(String revision);    
    String getName();
    void setName(String name);    
	Collection getExecutionCollection();
	void setExecutionCollection(Collection executionCollection) ;
	void addExecution(Execution execution) ;
}
