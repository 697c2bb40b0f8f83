/*
 * Holds one identified patient as a serializable bean of identity, demographic and identifier
 * fields, each stored and returned unchanged by its getter and setter pair. It holds no references
 * to other domain objects and no collections, so nothing here keeps links in step. No method
 * computes or validates a value: names, dates and numbers are kept exactly as the caller supplies
 * them, including null.
 */
package edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl;

import edu.jalvanex.opi.caBIG.caTIES.database.domain.IdentifiedPatient;

import java.io.Serializable;
import java.util.Date;

/**
 * An identified patient, kept by the honest broker.
 * 
 * @see IdentifiedPatient
 */
public class IdentifiedPatientImpl implements Serializable, IdentifiedPatient {

    /**
     * Fixed stream version; changing it breaks reading instances serialized under the old value.
     */
    private static final long serialVersionUID = 1234567890L;

    protected Long id;
    protected Long version;
    protected String uuid;
    protected String deidentifiedId;
    /**
     * Boxed Long, so it may be null when never set. Nothing in this class applies it to birthDate
     * or any other field, and unboxing a null into a long throws NullPointerException.
     */
    protected Long deidentifyingMillisecondOffset;
    protected String firstName;
    protected String middleName;
    protected String lastName;
    /**
     * Date is mutable and is stored by reference in the setter and returned by reference from the
     * getter, so a caller that changes the Date object afterwards changes this patient's birth
     * date too.
     */
    protected Date birthDate;
    protected String gender;
    protected String race;
    protected String ethnicity;
    protected String maritalStatus;
    protected String medicalRecordNumber;
    /**
     * Plain String with no format or length check; any text, empty or null, is accepted.
     */
    protected String socialSecurityNumber;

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
}
