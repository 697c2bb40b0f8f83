/*
 * Holds an HL7 message as the importer received it, storing patient and specimen identifiers,
 * collection and report times and a status string beside the full message text. It is a plain
 * serializable bean whose setters do no checks or conversions.
 */
package edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl;

import edu.jalvanex.opi.caBIG.caTIES.database.domain.HL7PathologyReport;

import java.io.Serializable;
import java.util.Date;

/**
 * An HL7 message as the importer received it.
 * 
 * @see HL7PathologyReport
 */
public class HL7PathologyReportImpl implements Serializable, HL7PathologyReport {

    private static final long serialVersionUID = 1234567890L;

    protected Long id;
    protected String uuid;
    protected String accessionNumber;
    protected String medicalRecordNumber;
    /**
     * Identifiers are kept as strings, so leading zeros and separators pass through unchanged.
     */
    protected String socialSecurityNumber;
    /**
     * Setters store the Date reference itself, so a caller mutating that Date later changes the
     * stored value too.
     */
    protected Date collectionDateTime;
    protected Date reportDateTime;
    /**
     * Whole message text as one string; nothing here parses it, so the accession, record and date
     * fields are only as consistent with it as the caller makes them.
     */
    protected String documentHL7;
    /**
     * Free-form string with no allowed values enforced here.
     */
    protected String status;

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

    public String getAccessionNumber() {
        return accessionNumber;
    }

    public void setAccessionNumber(String accessionNumber) {
        this.accessionNumber = accessionNumber;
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

    public String getDocumentHL7() {
        return documentHL7;
    }

    public void setDocumentHL7(String documentHL7) {
        this.documentHL7 = documentHL7;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
