/*
 * Maps one membership of a user in an organization to a USER_ORG row. It holds many-to-one links
 * to the user and the organization, plus a role and a start and end time. Ids come from the hi/lo
 * generator that keeps an id already set, so a membership saved with its id keeps it and only a
 * new one draws a fresh id.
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

@Entity
@Table(name = "USER_ORG")
@org.hibernate.annotations.Entity(selectBeforeUpdate = true, dynamicInsert = true, dynamicUpdate = true)
@Proxy(lazy = true)
@BatchSize(size = 5)
public class UserOrganizationImpl implements Serializable {

    private static final long serialVersionUID = 1234567890L;

    /**
     * ExistingIDPreservingTableHiLoGenerator returns the id already on the object when there is
     * one; only a null id draws a new value from the NEXT_HI column of HIBERNATE_UNIQUE_KEY.
     */
    @Id
    @Column(name = "ID")
    @GeneratedValue(generator = "hibseq")
    @GenericGenerator(name = "hibseq", strategy = "edu.jalvanex.opi.caBIG.caTIES.database.ExistingIDPreservingTableHiLoGenerator", parameters = {
            @Parameter(name = "table", value = "HIBERNATE_UNIQUE_KEY"),
            @Parameter(name = "column", value = "NEXT_HI") })
    protected Long id;

    @Column(name = "UUID", length = 50)
    protected String uuid;

    @Column(name = "ROLE", length = 50)
    protected String role;

    /**
     * TIMESTAMP keeps the time of day as well as the date, for both start and end.
     */
    @Column(name = "START_DATE")
    @Temporal(TemporalType.TIMESTAMP)
    protected Date startDate;

    @Column(name = "END_DATE")
    @Temporal(TemporalType.TIMESTAMP)
    protected Date endDate;

    /**
     * USER_ID and ORG_ID hold the foreign keys on this row, and neither link declares a cascade,
     * so saving a membership does not save the user or organization it points to.
     */
    @ManyToOne(targetEntity = UserImpl.class)
    @JoinColumn(name = "USER_ID")
    private UserImpl user;

    @ManyToOne(targetEntity = OrganizationImpl.class)
    @JoinColumn(name = "ORG_ID")
    private OrganizationImpl organization;

    public UserOrganizationImpl() {
    }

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

    public UserImpl getUser() {
        return user;
    }

    public void setUser(UserImpl user) {
        this.user = user;
    }

    public OrganizationImpl getOrganization() {
        return organization;
    }

    public void setOrganization(OrganizationImpl organization) {
        this.organization = organization;
    }

    /**
     * For Debug info
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(this.getClass().getName() + "\n");
        sb.append("ID ==> " + id + "\n");
        sb.append("HASHCODE ==> " + this.hashCode() + "\n");
        sb.append("UUID ==> " + uuid + "\n");
        sb.append("ROLE ==> " + role + "\n");
        sb.append("START_DATE ==> " + startDate + "\n");
        sb.append("END_DATE ==> " + endDate + "\n");

        // A missing organization or user prints a placeholder instead of failing, so toString
        // works on a half-built membership; the organization shows by its abbreviation and the
        // user by username.
        String organizationName = (organization != null) ? organization.getAbbreviationName() : "No Organization.";
        sb.append("ORG ==> " + organizationName + "\n");

        String userName = (user != null) ? user.getUsername() : "No User.";
        sb.append("User ==> " + userName + "\n");

        return sb.toString();
    }
    
    
}
