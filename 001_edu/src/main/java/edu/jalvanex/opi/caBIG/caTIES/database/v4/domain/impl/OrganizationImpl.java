/*
 * Holds one organization as a serializable bean of name, abbreviation, two handle strings and an
 * address reference, each stored and returned unchanged by its getter and setter.
 */
package edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl;

import edu.jalvanex.opi.caBIG.caTIES.database.domain.Address;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.Organization;

import java.io.Serializable;

/**
 * A member organization; its services are reached through the public and private handle URLs.
 * 
 * @see Organization
 */
public class OrganizationImpl implements Serializable, Organization {

    /**
     * Fixed stream version; changing it breaks reading objects serialized under the old value.
     */
    private static final long serialVersionUID = 1234567890L;

    protected Long id;
    protected Long version;
    protected String uuid;
    protected String name;
    protected String abbreviationName;
    /**
     * Plain Strings with no format check. publicHandle and privateHandle are independent, so
     * either may be null or both may hold the same text.
     */
    protected String publicHandle;
    protected String privateHandle;
    /**
     * Held by reference to the Address interface; this setter sets only this side and does not
     * link the address back to the organization.
     */
    protected Address address;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAbbreviationName() {
        return abbreviationName;
    }

    public void setAbbreviationName(String abbreviationName) {
        this.abbreviationName = abbreviationName;
    }

    public String getPublicHandle() {
        return publicHandle;
    }

    public void setPublicHandle(String publicHandle) {
        this.publicHandle = publicHandle;
    }

    public String getPrivateHandle() {
        return privateHandle;
    }

    public void setPrivateHandle(String privateHandle) {
        this.privateHandle = privateHandle;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }
}
