/*
 * Maps a DOCUMENT row and links it by foreign keys to its organization, patient and document type.
 * It also links to one DocumentDataImpl, which owns the shared key, and to a set of SectionImpl
 * rows. Persisting, merging or removing a document cascades to its document data and its sections.
 * setDocumentData and addSection also set the back-reference on the child, so a new document
 * should be built through them rather than by editing the fields. Scalar fields are stored as
 * given; no method derives one from another.
 */
package edu.jalvanex.opi.caBIG.caTIES.database.domain.impl;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.BatchSize;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Proxy;

/**
 * A de-identified document; its large text lives in DocumentDataImpl under the same id.
 */
@Entity
@Table(name = "DOCUMENT")
@org.hibernate.annotations.Entity(selectBeforeUpdate = true, dynamicInsert = true, dynamicUpdate = true)
@Proxy(lazy = true)
@BatchSize(size = 5)
public class DocumentImpl implements Serializable {

    private static final long serialVersionUID = 373178338697198L;

    @Id
    @Column(name = "ID")
    @GeneratedValue(generator = "hibseq")
    @GenericGenerator(name = "hibseq", strategy = "edu.jalvanex.opi.caBIG.caTIES.database.ExistingIDPreservingTableHiLoGenerator", parameters = {
            @Parameter(name = "table", value = "HIBERNATE_UNIQUE_KEY"),
            @Parameter(name = "column", value = "NEXT_HI") })
    protected Long id;

    @Column(name = "UUID", length = 50)
    protected String uuid;

    @Column(name = "APPLICATION_STATUS", length = 50)
    protected String applicationStatus;

    @Column(name = "EVENT_DATE_TIME")
    @Temporal(TemporalType.TIMESTAMP)
    protected Date eventDateTime;

    /**
     * A separate column, not computed from eventDateTime here, so code that sets one must also set
     * the other to keep them matching.
     */
    @Column(name = "EVENT_YEAR")
    protected Integer eventYear;

    @Column(name = "PATIENT_AGE_AT_COLLECTION")
    protected Integer patientAgeAtCollection;

    /**
     * Boolean wrappers allow null for "not set"; with dynamicInsert a null flag is left out of the
     * INSERT, so any column default applies.
     */
    @Column(name = "IS_FLAGGED_FOR_REVIEW")
    protected Boolean isFlaggedForReview;

    @Column(name = "IS_QUARANTINED")
    protected Boolean isQuarantined;

    @Column(name = "IS_TISSUE_AVAILABLE")
    protected Boolean isTissueAvailable;

    @Column(name = "IS_PROXY")
    protected Boolean isProxy;

    /**
     * Full timestamps; nothing in this class sets them, so they change only when other code calls
     * the setters.
     */
    @Column(name = "LAST_INDEXED")
    @Temporal(TemporalType.TIMESTAMP)
    protected Date lastIndexed;

    @Column(name = "LAST_DEIDENTIFIED")
    @Temporal(TemporalType.TIMESTAMP)
    protected Date lastDeidentified;

    @ManyToOne(targetEntity = OrganizationImpl.class)
    @JoinColumn(name = "ORG_ID")
    protected OrganizationImpl organization;

    /**
     * Owned by DocumentDataImpl.document, whose primary key is this row's id; the setter keeps both sides in step.
     */
    @OneToOne(mappedBy = "document", cascade = CascadeType.ALL)
    protected DocumentDataImpl documentData;

    @ManyToOne(targetEntity = PatientImpl.class)
    @JoinColumn(name = "PATIENT_ID")
    protected PatientImpl patient;

    @ManyToOne(targetEntity = DocumentTypeImpl.class)
    @JoinColumn(name = "DOCUMENT_TYPE_ID")
    protected DocumentTypeImpl documentType;

    /**
     * With no mappedBy, this collection itself writes DOCUMENT_ID on the section rows; the HashSet
     * drops a section that SectionImpl's equals finds already present.
     */
    @OneToMany(targetEntity = SectionImpl.class, cascade = CascadeType.ALL)
    @JoinColumn(name = "DOCUMENT_ID")
    protected Collection<SectionImpl> sectionCollection = new HashSet<SectionImpl>();

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getApplicationStatus() {
        return applicationStatus;
    }

    public void setApplicationStatus(String applicationStatus) {
        this.applicationStatus = applicationStatus;
    }

    public Date getEventDateTime() {
        return eventDateTime;
    }

    public void setEventDateTime(Date eventDateTime) {
        this.eventDateTime = eventDateTime;
    }

    public Integer getEventYear() {
        return eventYear;
    }

    public void setEventYear(Integer eventYear) {
        this.eventYear = eventYear;
    }

    public Integer getPatientAgeAtCollection() {
        return patientAgeAtCollection;
    }

    public void setPatientAgeAtCollection(Integer patientAgeAtCollection) {
        this.patientAgeAtCollection = patientAgeAtCollection;
    }

    public Boolean getIsFlaggedForReview() {
        return isFlaggedForReview;
    }

    public void setIsFlaggedForReview(Boolean isFlaggedForReview) {
        this.isFlaggedForReview = isFlaggedForReview;
    }

    public Boolean getIsQuarantined() {
        return isQuarantined;
    }

    public void setIsQuarantined(Boolean isQuarantined) {
        this.isQuarantined = isQuarantined;
    }

    public Boolean getIsTissueAvailable() {
        return isTissueAvailable;
    }

    public void setIsTissueAvailable(Boolean isTissueAvailable) {
        this.isTissueAvailable = isTissueAvailable;
    }

    public Boolean getIsProxy() {
        return isProxy;
    }

    public void setIsProxy(Boolean isProxy) {
        this.isProxy = isProxy;
    }

    public Date getLastIndexed() {
        return lastIndexed;
    }

    public void setLastIndexed(Date lastIndexed) {
        this.lastIndexed = lastIndexed;
    }

    public Date getLastDeidentified() {
        return lastDeidentified;
    }

    public void setLastDeidentified(Date lastDeidentified) {
        this.lastDeidentified = lastDeidentified;
    }

    public OrganizationImpl getOrganization() {
        return organization;
    }

    public void setOrganization(OrganizationImpl organization) {
        this.organization = organization;
    }

    public DocumentDataImpl getDocumentData() {
        return documentData;
    }

    /**
     * Sets both sides so the pair agrees before flush; Hibernate writes the link from the
     * DocumentDataImpl side, so only its back-reference decides what is stored. Passing null
     * clears only this field, and any earlier DocumentDataImpl keeps pointing at this document.
     */
    public void setDocumentData(DocumentDataImpl documentData) {
        this.documentData = documentData;
        if (documentData != null) {
            documentData.setDocument(this);
        }
    }

    public PatientImpl getPatient() {
        return patient;
    }

    public void setPatient(PatientImpl patient) {
        this.patient = patient;
    }

    public DocumentTypeImpl getDocumentType() {
        return documentType;
    }

    public void setDocumentType(DocumentTypeImpl documentType) {
        this.documentType = documentType;
    }

    public Collection<SectionImpl> getSectionCollection() {
        return sectionCollection;
    }

    /**
     * Stores the given collection itself, so later changes made through the caller's reference
     * show up here; after a null is passed, addSection throws NullPointerException.
     */
    public void setSectionCollection(Collection<SectionImpl> sectionCollection) {
        this.sectionCollection = sectionCollection;
    }

    /**
     * Adds the section to the set first, then points it back at this document; a null section is
     * added to the set and then throws NullPointerException at the second call.
     */
    public void addSection(SectionImpl section) {
        this.sectionCollection.add(section);
        section.setDocument(this);
    }
}
