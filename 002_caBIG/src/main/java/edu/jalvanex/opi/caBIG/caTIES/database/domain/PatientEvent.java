/*
 * One event in a patient's timeline, kept as a node of a doubly linked chain. It refers to its
 * patient by a Long id and to its report by a uuid string, not by object references. It also holds
 * a collection time and an indexed sequence number.
 */
package edu.jalvanex.opi.caBIG.caTIES.database.domain;

import java.util.Date;

/**
Interface: edu.jalvanex.opi.caBIG.caTIES.database.domain.PatientEvent
*/
public interface PatientEvent
{    
    Long getId();
    void setId(Long id);    
    Long getVersion();
    void setVersion(Long version);    
    String getUuid();
    void setUuid(String uuid);    
    Long getIndexedSequenceNumber();
    void setIndexedSequenceNumber(Long indexedSequenceNumber);    
    Long getPatientId();
    void setPatientId(Long patientId);    
    String getPathologyReportUuid();
    void setPathologyReportUuid(String pathologyReportUuid);    
    Date getCollectionDateTime();
    void setCollectionDateTime(Date collectionDateTime);    
    /**
     * Predecessor and successor are set by separate calls. Keeping the chain consistent in both
     * directions means setting both sides of every link.
     */
    PatientEvent getPredecessor();
    void setPredecessor(PatientEvent predecessor);    
    PatientEvent getSuccessor();
    void setSuccessor(PatientEvent successor);    
}
