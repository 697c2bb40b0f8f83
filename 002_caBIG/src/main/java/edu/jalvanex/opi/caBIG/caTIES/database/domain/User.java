/*
 * Declares a user record with last, first and distinguished names, an Address, and raw collections
 * of UserOrganization and DistributionProtocolAssignment objects. DistributionProtocolAssignment
 * links back through getUser.
 */
package edu.jalvanex.opi.caBIG.caTIES.database.domain;

import java.util.Collection;

/**
Interface: edu.jalvanex.opi.caBIG.caTIES.database.domain.User
*/
public interface User
{    
    Long getId();
    void setId(Long id);    
    Long getVersion();
    void setVersion(Long version);    
    String getUuid();
    void setUuid(String uuid);    
    String getLastName();
    void setLastName(String lastName);    
    String getFirstName();
    void setFirstName(String firstName);    
    String getDistinguishedName();
    void setDistinguishedName(String distinguishedName);    
	/**
	 * A raw Collection accepts any object, so the typed add methods are the only place in the
	 * signatures where the element type appears.
	 */
	Collection getUserOrganizationCollection();
	void setUserOrganizationCollection(Collection userOrganizationCollection) ;
	void addUserOrganization(UserOrganization userOrganization) ;
	Collection getDistributionProtocolAssignmentCollection();
	void setDistributionProtocolAssignmentCollection(Collection distributionProtocolAssignmentCollection) ;
	void addDistributionProtocolAssignment(DistributionProtocolAssignment distributionProtocolAssignment) ;
    Address getAddress();
    void setAddress(Address address);    
}
