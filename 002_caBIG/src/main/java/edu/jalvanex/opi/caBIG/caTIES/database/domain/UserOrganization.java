/*
 * A User's membership in an Organization, with a role and start and end dates, plus the usual id,
 * version and uuid.
 */
package edu.jalvanex.opi.caBIG.caTIES.database.domain;

import java.util.Date;

/**
Interface: edu.jalvanex.opi.caBIG.caTIES.database.domain.UserOrganization
*/
public interface UserOrganization
{    
    Long getId();
    void setId(Long id);    
    Long getVersion();
    void setVersion(Long version);    
    String getUuid();
    void setUuid(String uuid);    
    String getRole();
    void setRole(String role);    
    Date getStartDate();
    void setStartDate(Date startDate);    
    Date getEndDate();
    void setEndDate(Date endDate);    
    User getUser();
    void setUser(User user);    
    Organization getOrganization();
    void setOrganization(Organization organization);    
}
