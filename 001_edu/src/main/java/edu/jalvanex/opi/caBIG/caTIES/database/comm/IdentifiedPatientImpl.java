/*
 * Maps one row of IDENT_PATIENT to a persistent patient record holding names, birth date,
 * demographic fields, record numbers and a link to its organization, together with the documents
 * that point to it through PATIENT_ID. Documents are attached with addDocument, which fills both
 * this side's set and the document's patient field so the two mappings of PATIENT_ID agree.
 * Hibernate loads it through lazy proxies in batches of five, selects before updating a detached
 * copy, and writes only non-null or changed columns. Equality is by object identity, since no
 * equals is defined here.
 */
package edu.jalvanex.opi.caBIG.caTIES.database.comm;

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
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.BatchSize;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Proxy;

/**
 * An identified patient, kept by the honest broker.
 */
@Entity
@Table(name = "IDENT_PATIENT")
@org.hibernate.annotations.Entity(selectBeforeUpdate = true, dynamicInsert = true, dynamicUpdate = true)
@Proxy(lazy = true)
@BatchSize(size = 5)
public class IdentifiedPatientImpl implements Serializable {

    private static final long serialVersionUID = 231602856145228L;

    @Id
    @Column(name = "ID")
    @GeneratedValue(generator = "hibseq")
    @GenericGenerator(name = "hibseq", strategy = "edu.jalvanex.opi.caBIG.caTIES.database.ExistingIDPreservingTableHiLoGenerator", parameters = {
            @Parameter(name = "table", value = "HIBERNATE_UNIQUE_KEY"),
            @Parameter(name = "column", value = "NEXT_HI") })
    protected Long id;

    @Column(name = "UUID", length = 50)
    protected String uuid;

    @Column(name = "DEIDENTIFIED_ID", length = 50)
    protected String deidentifiedId;

    /**
     * Stored as a Long that may be null; nothing in this class uses it to shift birthDate or any
     * other date.
     */
    @Column(name = "DEIDENTIFYING_MS_OFFSET")
    protected Long deidentifyingMillisecondOffset;

    @Column(name = "FIRST_NAME", length = 100)
    protected String firstName;

    @Column(name = "MIDDLE_NAME", length = 100)
    protected String middleName;

    @Column(name = "LAST_NAME", length = 100)
    protected String lastName;

    /**
     * TIMESTAMP keeps both the date and the time of day in the column.
     */
    @Column(name = "BIRTH_DATE")
    @Temporal(TemporalType.TIMESTAMP)
    protected Date birthDate;

    @Column(name = "GENDER", length = 50)
    protected String gender;

    @Column(name = "RACE", length = 100)
    protected String race;

    @Column(name = "ETHNICITY", length = 100)
    protected String ethnicity;

    @Column(name = "MARITAL_STATUS", length = 50)
    protected String maritalStatus;

    @Column(name = "MEDICAL_RECORD_NUMBER", length = 100)
    protected String medicalRecordNumber;

    @Column(name = "SOCIAL_SECURITY_NUMBER", length = 50)
    protected String socialSecurityNumber;

    /**
     * Joined by ORG_ID without cascade, so the organization must be saved by its own call; saving
     * the patient does not save it.
     */
    @ManyToOne(targetEntity = OrganizationImpl.class)
    @JoinColumn(name = "ORG_ID")
    protected OrganizationImpl organization;

    /**
     * This side also writes the PATIENT_ID link, with no cascade, so adding a document here does
     * not save it. The HashSet uses IdentifiedDocumentImpl.equals: two loaded copies with the same
     * id are kept once, while several unsaved documents with null ids are all kept.
     */
    @OneToMany(targetEntity = IdentifiedDocumentImpl.class)
    @JoinColumn(name = "PATIENT_ID")
    protected Collection<IdentifiedDocumentImpl> documentCollection = new HashSet<IdentifiedDocumentImpl>();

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

    public String getDeidentifiedId() {
        return deidentifiedId;
    }

    public void setDeidentifiedId(String deidentifiedId) {
        this.deidentifiedId = deidentifiedId;
    }

    public Long getDeidentifyingMillisecondOffset() {
        return deidentifyingMillisecondOffset;
    }

    public void setDeidentifyingMillisecondOffset(Long deidentifyingMillisecondOffset) {
        this.deidentifyingMillisecondOffset = deidentifyingMillisecondOffset;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public Date getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(Date birthDate) {
        this.birthDate = birthDate;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getRace() {
        return race;
    }

    public void setRace(String race) {
        this.race = race;
    }

    public String getEthnicity() {
        return ethnicity;
    }

    public void setEthnicity(String ethnicity) {
        this.ethnicity = ethnicity;
    }

    public String getMaritalStatus() {
        return maritalStatus;
    }

    public void setMaritalStatus(String maritalStatus) {
        this.maritalStatus = maritalStatus;
    }

    public String getMedicalRecordNumber() {
        return medicalRecordNumber;
    }

    public void setMedicalRecordNumber(String medicalRecordNumber) {
        this.medicalRecordNumber = medicalRecordNumber;
    }

    public String getSocialSecurityNumber() {
        return socialSecurityNumber;
    }

    public void setSocialSecurityNumber(String socialSecurityNumber) {
        this.socialSecurityNumber = socialSecurityNumber;
    }

    public OrganizationImpl getOrganization() {
        return organization;
    }

    public void setOrganization(OrganizationImpl organization) {
        this.organization = organization;
    }

    public Collection<IdentifiedDocumentImpl> getDocumentCollection() {
        return documentCollection;
    }

    /**
     * Replaces the whole collection without touching each document's patient field; documents
     * added afterwards through addDocument go into the new collection.
     */
    public void setDocumentCollection(Collection<IdentifiedDocumentImpl> documentCollection) {
        this.documentCollection = documentCollection;
    }

    /**
     * The document's previous patient, if any, still keeps it in its own collection, since only
     * this side and the document are updated. A null argument is added to the set first and then
     * throws NullPointerException at setPatient.
     */
    public void addDocument(IdentifiedDocumentImpl document) {
        this.documentCollection.add(document);
        document.setPatient(this);
    }
}
