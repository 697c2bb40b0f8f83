/*
 * Maps one row of ACTIVITY_LOG, a flat record of who did something, under which organization,
 * protocol and role, between a start and an end time, with free text describing it. Organization,
 * protocol and role are copied in as strings rather than linked to other entities, so later
 * renames or deletions elsewhere leave existing rows unchanged. Hibernate loads it through a lazy
 * proxy in batches of five, selects before updating a detached copy, and writes only non-null
 * columns on insert and only changed columns on update.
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
 * One logged user activity.
 */
@Entity
@Table(name = "ACTIVITY_LOG")
@org.hibernate.annotations.Entity(selectBeforeUpdate = true, dynamicInsert = true, dynamicUpdate = true)
@Proxy(lazy = true)
@BatchSize(size = 5)
public class ActivityLogImpl implements Serializable {

    private static final long serialVersionUID = 55391854912782L;

    /**
     * Drawn through the same generator class and the same NEXT_HI column of HIBERNATE_UNIQUE_KEY
     * as the other entities' ids.
     */
    @Id
    @Column(name = "ID")
    @GeneratedValue(generator = "hibseq")
    @GenericGenerator(name = "hibseq", strategy = "edu.jalvanex.opi.caBIG.caTIES.database.ExistingIDPreservingTableHiLoGenerator", parameters = {
            @Parameter(name = "table", value = "HIBERNATE_UNIQUE_KEY"),
            @Parameter(name = "column", value = "NEXT_HI") })
    protected Long id;

    @Column(name = "FIRST_NAME", length = 100)
    protected String firstName;

    @Column(name = "LAST_NAME", length = 100)
    protected String lastName;

    /**
     * Plain text of up to 255 characters rather than a link to OrganizationImpl.
     */
    @Column(name = "ORGANIZATION", length = 255)
    protected String organization;

    @Column(name = "PROTOCOL", length = 255)
    protected String protocol;

    @Column(name = "ROLE", length = 100)
    protected String role;

    /**
     * Both times keep the date and the time of day; nothing here requires endTime to be set or to
     * follow startTime.
     */
    @Column(name = "START_TIME")
    @Temporal(TemporalType.TIMESTAMP)
    protected Date startTime;

    @Column(name = "END_TIME")
    @Temporal(TemporalType.TIMESTAMP)
    protected Date endTime;

    /**
     * Held as text with no link to UserImpl.
     */
    @Column(name = "DISTINGUISHED_NAME", length = 255)
    protected String distinguishedName;

    /**
     * Free text in a CLOB, read and written as one String.
     */
    @Column(name = "ACTIVITY_TEXT")
    @Type(type = "org.hibernate.type.MaterializedClobType")
    protected String activityText;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public String getDistinguishedName() {
        return distinguishedName;
    }

    public void setDistinguishedName(String distinguishedName) {
        this.distinguishedName = distinguishedName;
    }

    public String getActivityText() {
        return activityText;
    }

    public void setActivityText(String activityText) {
        this.activityText = activityText;
    }
}
