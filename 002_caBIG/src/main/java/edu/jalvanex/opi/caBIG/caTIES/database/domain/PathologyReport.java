/*
 * A de-identified pathology report. It holds the document as text, XML and a String "binary",
 * concept code sets, review flags and comments, and the primary diagnosis, body part and
 * procedure. It belongs to one Patient and one Organization. It owns raw collections of concept
 * referents, executions, specimens, order items, sections, tag referents and synoptics. A deletion
 * is marked with flagAsDeleted and read back with isDeleted.
 */
package edu.jalvanex.opi.caBIG.caTIES.database.domain;

import java.util.Collection;
import java.util.Date;

/**
Interface: edu.jalvanex.opi.caBIG.caTIES.database.domain.PathologyReport
*/
public interface PathologyReport
{    
    Long getId();
    void setId(Long id);    
    Long getVersion();
    void setVersion(Long version);    
    String getUuid();
    void setUuid(String uuid);    
    String getOriginalId();
    void setOriginalId(String originalId);    
    Date getCollectionDateTime();
    void setCollectionDateTime(Date collectionDateTime);    
    /**
     * The collection year and the patient's age are stored as separate boxed Integers beside
     * collectionDateTime, so either can be null even when the date is set.
     */
    Integer getCollectionYear();
    void setCollectionYear(Integer collectionYear);    
    Integer getPatientAgeAtCollection();
    void setPatientAgeAtCollection(Integer patientAgeAtCollection);    
    String getPatientAgeAtCollectionMvr();
    void setPatientAgeAtCollectionMvr(String patientAgeAtCollectionMvr);    
    String getDocumentText();
    void setDocumentText(String documentText);    
    String getDocumentXml();
    void setDocumentXml(String documentXml);    
    /**
     * The "binary" form is typed as a String here, not as a byte array.
     */
    String getDocumentBinary();
    void setDocumentBinary(String documentBinary);    
    String getConceptCodeSet();
    void setConceptCodeSet(String conceptCodeSet);    
    String getClassifiedConceptCodeSet();
    void setClassifiedConceptCodeSet(String classifiedConceptCodeSet);    
    /**
     * These flags are boxed Booleans and may be null; testing them with Boolean.TRUE.equals avoids
     * a NullPointerException on unboxing.
     */
    Boolean getIsFlaggedForReview();
    void setIsFlaggedForReview(Boolean isFlaggedForReview);    
    Boolean getIsTissueAvailable();
    void setIsTissueAvailable(Boolean isTissueAvailable);    
    Boolean getIsQuarantined();
    void setIsQuarantined(Boolean isQuarantined);    
    String getReviewComment();
    void setReviewComment(String reviewComment);    
    String getHonestBrokerComment();
    void setHonestBrokerComment(String honestBrokerComment);    
    String getPrimaryDiagnosis();
    void setPrimaryDiagnosis(String primaryDiagnosis);    
    String getPrimaryBodyPart();
    void setPrimaryBodyPart(String primaryBodyPart);    
    String getPrimaryProcedure();
    void setPrimaryProcedure(String primaryProcedure);    
    String getApplicationStatus();
    void setApplicationStatus(String applicationStatus);    
    Integer getSequence();
    void setSequence(Integer sequence);    
    Patient getPatient();
    void setPatient(Patient patient);    
    Organization getOrganization();
    void setOrganization(Organization organization);    
	/**
	 * Each of these collections is a raw Collection with a getter, a setter and an add method for
	 * one element, so callers cast the elements they read.
	 */
	Collection getConceptReferentCollection();
	void setConceptReferentCollection(Collection conceptReferentCollection) ;
	void addConceptReferent(ConceptReferent conceptReferent) ;
	Collection getExecutionCollection();
	void setExecutionCollection(Collection executionCollection) ;
	void addExecution(Execution execution) ;
	Collection getSpecimenCollection();
	void setSpecimenCollection(Collection specimenCollection) ;
	void addSpecimen(Specimen specimen) ;
	Collection getOrderItemCollection();
	void setOrderItemCollection(Collection orderItemCollection) ;
	void addOrderItem(OrderItem orderItem) ;
	Collection getSectionCollection();
	void setSectionCollection(Collection sectionCollection) ;
	void addSection(ReportSection section) ;
	Collection getReportTagReferentCollection();
	void setReportTagReferentCollection(Collection reportTagReferentCollection) ;
	void addReportTagReferent(ReportTagReferent reportTagReferent) ;
    /**
     * The synoptic collection has only a getter and a setter; unlike the collections above, it has
     * no add method.
     */
    Collection getSynopticCollection();
    void setSynopticCollection(Collection synopticCollection);
    /**
     * Sections are the only collection with a remove method declared here.
     */
    void removeSection(ReportSection section);
    /**
     * flagAsDeleted and isDeleted form a pair: isDeleted reports what flagAsDeleted marked.
     */
    void flagAsDeleted();
    boolean isDeleted();
}
