/*
 * Holds a role string, start and end dates, and user and organization references, each stored and
 * returned unchanged. UserImpl.addUserOrganization sets the user side of the link, while setUser
 * here does not add this object to the user's set.
 */
package edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl;

import edu.jalvanex.opi.caBIG.caTIES.database.domain.Organization;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.User;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.UserOrganization;

import java.io.Serializable;
import java.util.Date;

/**
 * Link between a user and an organization.
 * 
 * @see UserOrganization
 */
public class UserOrganizationImpl implements Serializable, UserOrganization {

    private static final long serialVersionUID = 1234567890L;

    protected Long id;
    protected Long version;
    protected String uuid;
    protected String role;
    /**
     * Mutable Dates stored by reference. Nothing here requires the end to follow the start, and
     * either may be null; a start later than its end is accepted as is.
     */
    protected Date startDate;
    protected Date endDate;
    protected User user;
    /**
     * Setting it does not touch any collection on the organization; OrganizationImpl holds no user
     * set.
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

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Organization getOrganization() {
        return organization;
    }

    public void setOrganization(Organization organization) {
        this.organization = organization;
    }
}
