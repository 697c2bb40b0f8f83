/*
 * Declares an item belonging to an OrderSet that points to a PathologyReport and carries a status
 * and a comment. It has two DistributionProtocolAssignment links: one for the assignment that
 * requested it and one for the assignment that filled it.
 */
package edu.jalvanex.opi.caBIG.caTIES.database.domain;

/**
Interface: edu.jalvanex.opi.caBIG.caTIES.database.domain.OrderItem
*/
public interface OrderItem
{    
    Long getId();
    void setId(Long id);    
    Long getVersion();
    void setVersion(Long version);    
    String getUuid();
    void setUuid(String uuid);    
    String getStatus();
    void setStatus(String status);    
    String getComment();
    void setComment(String comment);    
    DistributionProtocolAssignment getItemRequestingAssignment();
    void setItemRequestingAssignment(DistributionProtocolAssignment itemRequestingAssignment);    
    PathologyReport getPathologyReport();
    void setPathologyReport(PathologyReport pathologyReport);    
    DistributionProtocolAssignment getItemFillingAssignment();
    void setItemFillingAssignment(DistributionProtocolAssignment itemFillingAssignment);    
    OrderSet getOrderSet();
    void setOrderSet(OrderSet orderSet);    
    /**
     * The sequence is an Integer wrapper and may be null, so ordering items by it needs a null
     * check before unboxing.
     */
    Integer getOrderItemSequence();
    void setOrderItemSequence(Integer orderItemSequence);    
}
