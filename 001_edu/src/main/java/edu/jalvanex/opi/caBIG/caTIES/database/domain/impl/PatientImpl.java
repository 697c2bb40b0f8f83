/*
 * Maps one PATIENT row holding a UUID, birth date, gender, race and ethnicity, plus the
 * OrganizationImpl it belongs to through ORG_ID. The class has only fields and accessors, and
 * every field is an object type that may be null. With dynamic insert, null fields are left out of
 * the INSERT, so any column defaults apply. Hibernate may hand out lazy proxies, loads up to five
 * of them per query, and selects before updating a detached instance.
 */
package edu.jalvanex.opi.caBIG.caTIES.database.domain.impl;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.BatchSize;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Proxy;

/**
 * A de-identified patient.
 */
@Entity
@Table(name = "PATIENT")
@org.hibernate.annotations.Entity(selectBeforeUpdate = true, dynamicInsert = true, dynamicUpdate = true)
@Proxy(lazy = true)
@BatchSize(size = 5)
public class PatientImpl implements Serializable {

    private static final long serialVersionUID = 255424589785379L;

    /**
     * Assigned by the hibseq generator with table HIBERNATE_UNIQUE_KEY and column NEXT_HI.
     */
    @Id
    @Column(name = "ID")
    @GeneratedValue(generator = "hibseq")
    @GenericGenerator(name = "hibseq", strategy = "edu.jalvanex.opi.caBIG.caTIES.database.ExistingIDPreservingTableHiLoGenerator", parameters = {
            @Parameter(name = "table", value = "HIBERNATE_UNIQUE_KEY"),
            @Parameter(name = "column", value = "NEXT_HI") })
    protected Long id;

    /**
     * Free text of at most 50 characters; no unique constraint is declared here.
     */
    @Column(name = "UUID", length = 50)
    protected String uuid;

    /**
     * TIMESTAMP keeps the time of day too, so a birth date is stored with whatever time the Date
     * carries.
     */
    @Column(name = "BIRTH_DATE")
    @Temporal(TemporalType.TIMESTAMP)
    protected Date birthDate;

    /**
     * Gender, race and ethnicity are free text of at most 50, 100 and 100 characters; no fixed
     * vocabulary is enforced here.
     */
    @Column(name = "GENDER", length = 50)
    protected String gender;

    @Column(name = "RACE", length = 100)
    protected String race;

    @Column(name = "ETHNICITY", length = 100)
    protected String ethnicity;

    /**
     * Many patients may share one organization. There is no cascade, so the organization has to be
     * saved on its own first.
     */
    @ManyToOne(targetEntity = OrganizationImpl.class)
    @JoinColumn(name = "ORG_ID")
    protected OrganizationImpl organization;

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

    public OrganizationImpl getOrganization() {
        return organization;
    }

    public void setOrganization(OrganizationImpl organization) {
        this.organization = organization;
    }
}
