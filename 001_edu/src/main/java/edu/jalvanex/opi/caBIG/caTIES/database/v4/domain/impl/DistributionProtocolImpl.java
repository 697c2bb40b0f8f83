/*
 * Represents a distribution protocol with a title, a short title and the organizations taking part
 * in it. addDistributionProtocolOrganization adds a participation record and points that record
 * back at this protocol, so both directions match in memory.
 */
package edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl;

import edu.jalvanex.opi.caBIG.caTIES.database.domain.DistributionProtocol;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.DistributionProtocolOrganization;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;

/**
 * A distribution protocol (study).
 * 
 * @see DistributionProtocol
 */
public class DistributionProtocolImpl implements Serializable, DistributionProtocol {

    private static final long serialVersionUID = 1234567890L;

    protected Long id;
    protected Long version;
    protected String uuid;
    protected String title;
    protected String shortTitle;
    /**
     * Raw collection that starts as an empty HashSet; the setter replaces it outright, and a null
     * there makes the add method throw NullPointerException.
     */
    protected Collection distributionProtocolOrganizationCollection = new HashSet();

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShortTitle() {
        return shortTitle;
    }

    public void setShortTitle(String shortTitle) {
        this.shortTitle = shortTitle;
    }

    public Collection getDistributionProtocolOrganizationCollection() {
        return distributionProtocolOrganizationCollection;
    }

    public void setDistributionProtocolOrganizationCollection(Collection distributionProtocolOrganizationCollection) {
        this.distributionProtocolOrganizationCollection = distributionProtocolOrganizationCollection;
    }

    public void addDistributionProtocolOrganization(DistributionProtocolOrganization distributionProtocolOrganization) {
        this.distributionProtocolOrganizationCollection.add(distributionProtocolOrganization);
        // Called even if the record was already in the set, and it overwrites any protocol the
        // record pointed to before without removing it from that protocol's set.
        distributionProtocolOrganization.setDistributionProtocol(this);
    }
}
