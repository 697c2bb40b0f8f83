/*
 * Declares an assignment linking a User and a DistributionProtocolOrganization, with a role string
 * and start and end dates, plus raw collections of OrderSet, Query and OrderItem objects.
 * OrderItem appears in two separate collections, requested and filled. OrderItem itself declares
 * matching itemRequestingAssignment and itemFillingAssignment links back to this type.
 */
package edu.jalvanex.opi.caBIG.caTIES.database.domain;

import java.util.Collection;
import java.util.Date;

/**
Interface: edu.jalvanex.opi.caBIG.caTIES.database.domain.DistributionProtocolAssignment
*/
public interface DistributionProtocolAssignment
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
	Collection getOrderSetCollection();
	void setOrderSetCollection(Collection orderSetCollection) ;
	void addOrderSet(OrderSet orderSet) ;
	Collection getQueryCollection();
	void setQueryCollection(Collection queryCollection) ;
	void addQuery(Query query) ;
	Collection getRequestedItemCollection();
	void setRequestedItemCollection(Collection requestedItemCollection) ;
	/**
	 * addRequestedItem and addFilledItem take the same OrderItem type, so only the method chosen
	 * tells the two lists apart.
	 */
	void addRequestedItem(OrderItem orderItem) ;
	User getUser();
	void setUser(User user) ;
	Collection getFilledItemCollection();
	void setFilledItemCollection(Collection filledItemCollection) ;
	void addFilledItem(OrderItem orderItem) ;
	DistributionProtocolOrganization getDistributionProtocolOrganization();
	void setDistributionProtocolOrganization(DistributionProtocolOrganization distributionProtocolOrganization) ;
}
