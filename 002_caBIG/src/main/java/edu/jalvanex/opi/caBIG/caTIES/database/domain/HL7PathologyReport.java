/*
 * Declares a report record that keeps the HL7 document as one string, alongside accession, medical
 * record and social security numbers, collection and report dates, and a status string. Unlike the
 * other domain interfaces here, it has no version accessor and no links to other domain types.
 */
package edu.jalvanex.opi.caBIG.caTIES.database.domain;

import java.util.Date;

/**
Interface: edu.jalvanex.opi.caBIG.caTIES.database.domain.HL7PathologyReport
*/
public interface HL7PathologyReport
{    
    Long getId();
    void setId(Long id);    
    String getUuid();
    void setUuid(String uuid);    
    String getAccessionNumber();
    void setAccessionNumber(String accessionNumber);    
    String getMedicalRecordNumber();
    void setMedicalRecordNumber(String medicalRecordNumber);    
    String getSocialSecurityNumber();
    void setSocialSecurityNumber(String socialSecurityNumber);    
    Date getCollectionDateTime();
    void setCollectionDateTime(Date collectionDateTime);    
    Date getReportDateTime();
    void setReportDateTime(Date reportDateTime);    
    String getDocumentHL7();
    void setDocumentHL7(String documentHL7);    
    String getStatus();
    void setStatus(String status);    
}
