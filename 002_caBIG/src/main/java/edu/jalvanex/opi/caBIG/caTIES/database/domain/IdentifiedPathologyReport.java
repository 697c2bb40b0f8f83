/*
 * A pathology report that still carries identifying data: accession number, collection time, full
 * document text, honest broker comment and an IdentifiedPatient. Its deidentifiedId holds the
 * identifier of its de-identified counterpart. The report owns a collection of IdentifiedSection
 * pieces.
 */
package edu.jalvanex.opi.caBIG.caTIES.database.domain;

import java.util.Collection;
import java.util.Date;

/**
Interface: edu.jalvanex.opi.caBIG.caTIES.database.domain.IdentifiedPathologyReport
*/
public interface IdentifiedPathologyReport
{    
    Long getId();
    void setId(Long id);    
    Long getVersion();
    void setVersion(Long version);    
    String getUuid();
    void setUuid(String uuid);    
    String getAccessionNumber();
    void setAccessionNumber(String accessionNumber);    
    Date getCollectionDateTime();
    void setCollectionDateTime(Date collectionDateTime);    
    String getApplicationStatus();
    void setApplicationStatus(String applicationStatus);    
    String getDeidentifiedId();
    void setDeidentifiedId(String deidentifiedId);    
    String getDocumentText();
    void setDocumentText(String documentText);    
    String getHonestBrokerComment();
    void setHonestBrokerComment(String honestBrokerComment);    
    IdentifiedPatient getPatient();
    void setPatient(IdentifiedPatient patient);    
	/**
	 * The collection is a raw Collection, so callers cast each element to IdentifiedSection.
	 * IdentifiedSection.getIdentifiedPathologyReport gives the same link seen from the section's
	 * side.
	 */
	Collection getIdentifiedSectionCollection();
	void setIdentifiedSectionCollection(Collection identifiedSectionCollection) ;
	void addIdentifiedSection(IdentifiedSection identifiedSection) ;
}
