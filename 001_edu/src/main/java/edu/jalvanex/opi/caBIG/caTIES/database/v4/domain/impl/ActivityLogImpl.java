/*
 * Holds one logged user activity as a plain serializable bean: who acted, under which
 * organization, protocol and role, when it started and ended, and a free-text description. The
 * class carries no persistence annotations and does nothing beyond its getters and setters.
 */
package edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl;

import java.io.Serializable;
import java.util.Date;

/**
 * One logged user activity of the v4 model.
 */
public class ActivityLogImpl implements Serializable {

    private static final long serialVersionUID = 1234567890L;

    protected Long id;
    /**
     * Person, organization, protocol and role are kept as plain strings rather than links to other
     * objects, so an entry holds text copies that later edits to those objects do not reach.
     */
    protected String firstName;
    protected String lastName;
    protected String organization;
    protected String protocol;
    protected String role;
    /**
     * Setters store the given Date reference itself, so a caller that later mutates that Date
     * changes this entry's times too.
     */
    protected Date startTime;
    protected Date endTime;
    protected String distinguishedName;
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
