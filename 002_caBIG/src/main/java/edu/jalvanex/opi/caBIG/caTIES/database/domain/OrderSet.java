/*
 * Declares a group of OrderItem objects tied to one DistributionProtocolAssignment, with
 * submission and completion dates and a status string. OrderItem points back through getOrderSet,
 * and the assignment declares its own OrderSet collection, so both directions exist for each link.
 */
package edu.jalvanex.opi.caBIG.caTIES.database.domain;

import java.util.Collection;
import java.util.Date;

/**
Interface: edu.jalvanex.opi.caBIG.caTIES.database.domain.OrderSet
*/
public interface OrderSet
{    
    Long getId();
    void setId(Long id);    
    Long getVersion();
    void setVersion(Long version);    
    String getUuid();
    void setUuid(String uuid);    
    Date getSubmissionDate();
    void setSubmissionDate(Date submissionDate);    
    Date getCompletionDate();
    void setCompletionDate(Date completionDate);    
    String getStatus();
    void setStatus(String status);    
	Collection getOrderItemCollection();
	void setOrderItemCollection(Collection orderItemCollection) ;
	void addOrderItem(OrderItem orderItem) ;
	DistributionProtocolAssignment getDistributionProtocolAssignment();
	void setDistributionProtocolAssignment(DistributionProtocolAssignment distributionProtocolAssignment) ;
}
