/*
 * Maps an HL7_DOCUMENT row that holds the full message text as a CLOB, together with a status,
 * collection and report timestamps, and the record and social security numbers, with no links to
 * other entities. Fields pass straight through their accessors, and nothing here parses
 * documentHL7 or fills the other columns from it. Hibernate writes only non-null columns on insert
 * and only changed ones on update.
 */
package edu.jalvanex.opi.caBIG.caTIES.database.domain.impl;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.BatchSize;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Proxy;
import org.hibernate.annotations.Type;

/**
 * An HL7 message as it was imported.
 */
@Entity
@Table(name = "HL7_DOCUMENT")
@org.hibernate.annotations.Entity(selectBeforeUpdate = true, dynamicInsert = true, dynamicUpdate = true)
@Proxy(lazy = true)
@BatchSize(size = 5)
public class HL7DocumentImpl implements Serializable {

    private static final long serialVersionUID = 421636490878649L;

    @Id
    @Column(name = "ID")
    @GeneratedValue(generator = "hibseq")
    @GenericGenerator(name = "hibseq", strategy = "edu.jalvanex.opi.caBIG.caTIES.database.ExistingIDPreservingTableHiLoGenerator", parameters = {
            @Parameter(name = "table", value = "HIBERNATE_UNIQUE_KEY"),
            @Parameter(name = "column", value = "NEXT_HI") })
    protected Long id;

    /**
     * Free text of up to 50 characters in the schema; no set of allowed values is enforced here.
     */
    @Column(name = "APPLICATION_STATUS", length = 50)
    protected String applicationStatus;

    /**
     * TIMESTAMP keeps both the date and the time of day. A value read back is a
     * java.sql.Timestamp, whose equals does not match a plain Date of the same instant.
     */
    @Column(name = "COLLECTION_DATE_TIME")
    @Temporal(TemporalType.TIMESTAMP)
    protected Date collectionDateTime;

    @Column(name = "REPORT_DATE_TIME")
    @Temporal(TemporalType.TIMESTAMP)
    protected Date reportDateTime;

    @Column(name = "MEDICAL_RECORD_NUMBER", length = 100)
    protected String medicalRecordNumber;

    @Column(name = "SOCIAL_SECURITY_NUMBER", length = 50)
    protected String socialSecurityNumber;

    /**
     * MaterializedClobType reads the whole CLOB into a String when the entity loads, so large
     * messages cost memory on each load. With dynamicUpdate the column is left out of an UPDATE
     * when it has not changed.
     */
    @Column(name = "DOCUMENT_HL7")
    @Type(type = "org.hibernate.type.MaterializedClobType")
    protected String documentHL7;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getApplicationStatus() {
        return applicationStatus;
    }

    public void setApplicationStatus(String applicationStatus) {
        this.applicationStatus = applicationStatus;
    }

    public Date getCollectionDateTime() {
        return collectionDateTime;
    }

    public void setCollectionDateTime(Date collectionDateTime) {
        this.collectionDateTime = collectionDateTime;
    }

    public Date getReportDateTime() {
        return reportDateTime;
    }

    public void setReportDateTime(Date reportDateTime) {
        this.reportDateTime = reportDateTime;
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

    public String getDocumentHL7() {
        return documentHL7;
    }

    public void setDocumentHL7(String documentHL7) {
        this.documentHL7 = documentHL7;
    }
}
