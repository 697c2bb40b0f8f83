/*
 * Declares a protocol record carrying title and shortTitle strings besides id, version and uuid.
 * It also holds a raw collection of DistributionProtocolOrganization objects, the same type that
 * DistributionProtocolAssignment links to singly.
 */
package edu.jalvanex.opi.caBIG.caTIES.database.domain;

import java.util.Collection;

/**
Interface: edu.jalvanex.opi.caBIG.caTIES.database.domain.DistributionProtocol
*/
public interface DistributionProtocol
{    
    Long getId();
    void setId(Long id);    
    Long getVersion();
    void setVersion(Long version);    
    String getUuid();
    void setUuid(String uuid);    
    String getTitle();
    void setTitle(String title);    
    String getShortTitle();
    void setShortTitle(String shortTitle);    
	Collection getDistributionProtocolOrganizationCollection();
	void setDistributionProtocolOrganizationCollection(Collection distributionProtocolOrganizationCollection) ;
	void addDistributionProtocolOrganization(DistributionProtocolOrganization distributionProtocolOrganization) ;
}
