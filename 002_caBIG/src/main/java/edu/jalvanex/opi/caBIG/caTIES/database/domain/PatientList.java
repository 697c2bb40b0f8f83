/*
 * A named list that holds the first and last PatientEvent of a chain. The events in between are
 * reached by following getSuccessor from the first event.
 */
package edu.jalvanex.opi.caBIG.caTIES.database.domain;

/**
Interface: edu.jalvanex.opi.caBIG.caTIES.database.domain.PatientList
*/
public interface PatientList
{    
    Long getId();
    void setId(Long id);    
    Long getVersion();
    void setVersion(Long version);    
    String getUuid();
    void setUuid(String uuid);    
    String getName();
    void setName(String name);    
    PatientEvent getFirst();
    void setFirst(PatientEvent first);    
    PatientEvent getLast();
    void setLast(PatientEvent last);    
}
