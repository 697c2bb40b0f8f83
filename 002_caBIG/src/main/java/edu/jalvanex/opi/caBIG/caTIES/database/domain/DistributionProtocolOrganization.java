/*
 * Links one DistributionProtocol to one Organization under a String role. It also records the IRB
 * identifier and the IRB approval and expiration dates. It carries the usual id, version and uuid.
 * Nothing in this interface checks that the expiration date falls after the approval date.
 */
package edu.jalvanex.opi.caBIG.caTIES.database.domain;

import java.util.Date;

/**
Interface: edu.jalvanex.opi.caBIG.caTIES.database.domain.DistributionProtocolOrganization
*/
public interface DistributionProtocolOrganization
{    
    Long getId();
    void setId(Long id);    
    Long getVersion();
    void setVersion(Long version);    
    String getUuid();
    void setUuid(String uuid);    
    String getRole();
    void setRole(String role);    
    String getIrbIdentifier();
    void setIrbIdentifier(String irbIdentifier);    
    Date getIrbApprovalDate();
    void setIrbApprovalDate(Date irbApprovalDate);    
    Date getIrbExpirationDate();
    void setIrbExpirationDate(Date irbExpirationDate);    
    DistributionProtocol getDistributionProtocol();
    void setDistributionProtocol(DistributionProtocol distributionProtocol);    
    Organization getOrganization();
    void setOrganization(Organization organization);    
}
