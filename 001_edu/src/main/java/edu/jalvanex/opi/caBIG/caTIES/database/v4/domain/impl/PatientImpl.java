/*
 * Holds one patient with only demographic fields and an organization reference, each stored and
 * returned unchanged. Unlike IdentifiedPatientImpl it has no name, record-number, identifier or
 * offset fields.
 */
package edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl;

import edu.jalvanex.opi.caBIG.caTIES.database.domain.Organization;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.Patient;

import java.io.Serializable;
import java.util.Date;

/**
 * A de-identified patient.
 * 
 * @see Patient
 */
public class PatientImpl implements Serializable, Patient {

    private static final long serialVersionUID = 1234567890L;

    protected Long id;
    protected Long version;
    protected String uuid;
    /**
     * Mutable Date stored by reference, so changes a caller makes to the passed object show
     * through getBirthDate.
     */
    protected Date birthDate;
    protected String gender;
    protected String race;
    protected String ethnicity;
    /**
     * Setting it does not add this patient to the organization; OrganizationImpl holds no patient
     * collection.
     */
    protected Organization organization;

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

    public Organization getOrganization() {
        return organization;
    }

    public void setOrganization(Organization organization) {
        this.organization = organization;
    }
}
