/*
 * Records one organization's part in one distribution protocol, with its role there, an IRB
 * identifier and IRB approval and expiration dates.
 * DistributionProtocolImpl.addDistributionProtocolOrganization sets the protocol reference here;
 * this class's own setters change only this object and never update a protocol's or organization's
 * collection.
 */
package edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl;

import edu.jalvanex.opi.caBIG.caTIES.database.domain.DistributionProtocol;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.DistributionProtocolOrganization;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.Organization;

import java.io.Serializable;
import java.util.Date;

/**
 * An organization's part in a distribution protocol.
 * 
 * @see DistributionProtocolOrganization
 */
public class DistributionProtocolOrganizationImpl implements Serializable, DistributionProtocolOrganization {

    private static final long serialVersionUID = 1234567890L;

    protected Long id;
    protected Long version;
    protected String uuid;
    protected String role;
    protected String irbIdentifier;
    /**
     * The two IRB dates are kept as given: no setter checks that approval precedes expiration or
     * that either is non-null.
     */
    protected Date irbApprovalDate;
    /**
     * Setters store the Date reference itself, so later changes to that Date object show through
     * here.
     */
    protected Date irbExpirationDate;
    protected DistributionProtocol distributionProtocol;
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

    public String getIrbIdentifier() {
        return irbIdentifier;
    }

    public void setIrbIdentifier(String irbIdentifier) {
        this.irbIdentifier = irbIdentifier;
    }

    public Date getIrbApprovalDate() {
        return irbApprovalDate;
    }

    public void setIrbApprovalDate(Date irbApprovalDate) {
        this.irbApprovalDate = irbApprovalDate;
    }

    public Date getIrbExpirationDate() {
        return irbExpirationDate;
    }

    public void setIrbExpirationDate(Date irbExpirationDate) {
        this.irbExpirationDate = irbExpirationDate;
    }

    public DistributionProtocol getDistributionProtocol() {
        return distributionProtocol;
    }

    /**
     * Calling this directly does not add the record to the protocol's collection; use the
     * protocol's add method to link both sides.
     */
    public void setDistributionProtocol(DistributionProtocol distributionProtocol) {
        this.distributionProtocol = distributionProtocol;
    }

    public Organization getOrganization() {
        return organization;
    }

    public void setOrganization(Organization organization) {
        this.organization = organization;
    }
}
