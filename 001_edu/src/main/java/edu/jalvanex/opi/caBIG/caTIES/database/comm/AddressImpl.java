/*
 * Maps the ADDRESS table as a Hibernate entity with an id, eight string columns and no relations
 * of its own. With dynamicInsert and dynamicUpdate, the SQL lists only non-null columns on insert
 * and changed columns on update. selectBeforeUpdate reads the row first when a detached instance
 * is updated, so an unchanged one causes no UPDATE. Lazy proxies are loaded five at a time.
 */
package edu.jalvanex.opi.caBIG.caTIES.database.comm;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.BatchSize;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Proxy;

/**
 * Postal and contact address of an organization or a user.
 */
@Entity
@Table(name = "ADDRESS")
@org.hibernate.annotations.Entity(selectBeforeUpdate = true, dynamicInsert = true, dynamicUpdate = true)
@Proxy(lazy = true)
@BatchSize(size = 5)
public class AddressImpl implements Serializable {

    /**
     * Fixed, so serialized addresses stay readable after changes to the class that leave its
     * fields alone.
     */
    private static final long serialVersionUID = 6705370156764L;

    /**
     * Ids come from the hi/lo values kept in HIBERNATE_UNIQUE_KEY.NEXT_HI, which every comm entity
     * here also uses; an address saved with its id already set keeps that id.
     */
    @Id
    @Column(name = "ID")
    @GeneratedValue(generator = "hibseq")
    @GenericGenerator(name = "hibseq", strategy = "edu.jalvanex.opi.caBIG.caTIES.database.ExistingIDPreservingTableHiLoGenerator", parameters = {
            @Parameter(name = "table", value = "HIBERNATE_UNIQUE_KEY"),
            @Parameter(name = "column", value = "NEXT_HI") })
    protected Long id;

    /**
     * The lengths set the column sizes when the schema is generated from these mappings.
     */
    @Column(name = "STREET", length = 255)
    protected String street;

    @Column(name = "CITY", length = 100)
    protected String city;

    @Column(name = "STATE", length = 50)
    protected String state;

    @Column(name = "COUNTRY", length = 50)
    protected String country;

    @Column(name = "ZIP_CODE", length = 20)
    protected String zipCode;

    /**
     * DummyCommDataCreator fills this with a unique value for each dummy user.
     */
    @Column(name = "EMAIL_ADDRESS", length = 255)
    protected String emailAddress;

    @Column(name = "PHONE_NUMBER", length = 50)
    protected String phoneNumber;

    @Column(name = "FAX_NUMBER", length = 50)
    protected String faxNumber;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getFaxNumber() {
        return faxNumber;
    }

    public void setFaxNumber(String faxNumber) {
        this.faxNumber = faxNumber;
    }
}
