/*
 * Holds one identified pathology report as a serializable bean. It has scalar fields for identity,
 * accession, collection time, status, text and comment, a patient reference, and a set of its
 * sections. Getters and setters store and return values unchanged. The only logic is
 * addIdentifiedSection, which adds a section to the set and then points that section back at this
 * report, so both sides of the link stay in step; adding through the collection getter fills only
 * this side.
 */
package edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl;

import edu.jalvanex.opi.caBIG.caTIES.database.domain.IdentifiedPathologyReport;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.IdentifiedPatient;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.IdentifiedSection;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;

/**
 * An identified pathology report, kept by the honest broker.
 * 
 * @see IdentifiedPathologyReport
 */
public class IdentifiedPathologyReportImpl implements Serializable, IdentifiedPathologyReport {

    /**
     * Fixed stream version; changing it makes instances serialized under the old value fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1234567890L;

    protected Long id;
    protected Long version;
    protected String uuid;
    protected String accessionNumber;
    protected Date collectionDateTime;
    protected String applicationStatus;
    protected String deidentifiedId;
    protected String documentText;
    protected String honestBrokerComment;
    protected IdentifiedPatient patient;
    /**
     * Starts as an empty HashSet so addIdentifiedSection works on a new report. The raw type lets
     * any object in, and a collection passed to the setter replaces this one as is.
     */
    protected Collection identifiedSectionCollection = new HashSet();

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getVersion() {
        return version;
    }

    public void setVersion(Long version) {
        this.version = version;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getAccessionNumber() {
        return accessionNumber;
    }

    public void setAccessionNumber(String accessionNumber) {
        this.accessionNumber = accessionNumber;
    }

    public Date getCollectionDateTime() {
        return collectionDateTime;
    }

    public void setCollectionDateTime(Date collectionDateTime) {
        this.collectionDateTime = collectionDateTime;
    }

    public String getApplicationStatus() {
        return applicationStatus;
    }

    public void setApplicationStatus(String applicationStatus) {
        this.applicationStatus = applicationStatus;
    }

    public String getDeidentifiedId() {
        return deidentifiedId;
    }

    public void setDeidentifiedId(String deidentifiedId) {
        this.deidentifiedId = deidentifiedId;
    }

    public String getDocumentText() {
        return documentText;
    }

    public void setDocumentText(String documentText) {
        this.documentText = documentText;
    }

    public String getHonestBrokerComment() {
        return honestBrokerComment;
    }

    public void setHonestBrokerComment(String honestBrokerComment) {
        this.honestBrokerComment = honestBrokerComment;
    }

    public IdentifiedPatient getPatient() {
        return patient;
    }

    public void setPatient(IdentifiedPatient patient) {
        this.patient = patient;
    }

    /**
     * Returns the live collection, not a copy, so changes made through it alter this report
     * directly and set no back-reference on the sections.
     */
    public Collection getIdentifiedSectionCollection() {
        return identifiedSectionCollection;
    }

    public void setIdentifiedSectionCollection(Collection identifiedSectionCollection) {
        this.identifiedSectionCollection = identifiedSectionCollection;
    }

    public void addIdentifiedSection(IdentifiedSection identifiedSection) {
        // The section joins the set before its back-reference is set. With the default HashSet a
        // null argument is stored and the next line then throws NullPointerException. A section
        // already present by the set's equality is kept once but is still re-pointed here.
        this.identifiedSectionCollection.add(identifiedSection);
        identifiedSection.setIdentifiedPathologyReport(this);
    }
}
