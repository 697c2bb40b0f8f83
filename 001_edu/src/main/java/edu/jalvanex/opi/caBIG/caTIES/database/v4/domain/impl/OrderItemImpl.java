/*
 * Holds one item of an order as a serializable bean. It has a name, status, comment and sequence
 * number, plus references to the pathology report ordered, the order set holding it, and two
 * distribution protocol assignments for the requesting and filling sides. Each getter and setter
 * stores or returns its value unchanged. Membership in an order set is kept on both sides only by
 * OrderSetImpl.addOrderItem; setOrderSet here sets just this item's side.
 */
package edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl;

import edu.jalvanex.opi.caBIG.caTIES.database.domain.DistributionProtocolAssignment;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.OrderItem;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.OrderSet;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.PathologyReport;

import java.io.Serializable;

/**
 * One ordered report in an order set.
 * 
 * @see OrderItem
 */
public class OrderItemImpl implements Serializable, OrderItem {

    private static final long serialVersionUID = 1234567890L;

    protected Long id;
    protected Long version;
    protected String uuid;
    protected String name;
    protected String status;
    protected String comment;
    /**
     * Integer, so it may be null. Nothing here makes sequences unique or contiguous within an
     * order set; two items may both hold 1.
     */
    protected Integer orderItemSequence;
    /**
     * The two assignment fields are independent. They may hold the same object, or either may be
     * null, since no check relates them.
     */
    protected DistributionProtocolAssignment itemRequestingAssignment;
    protected DistributionProtocolAssignment itemFillingAssignment;
    protected PathologyReport pathologyReport;
    protected OrderSet orderSet;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Integer getOrderItemSequence() {
        return orderItemSequence;
    }

    public void setOrderItemSequence(Integer orderItemSequence) {
        this.orderItemSequence = orderItemSequence;
    }

    public DistributionProtocolAssignment getItemRequestingAssignment() {
        return itemRequestingAssignment;
    }

    public void setItemRequestingAssignment(DistributionProtocolAssignment itemRequestingAssignment) {
        this.itemRequestingAssignment = itemRequestingAssignment;
    }

    public DistributionProtocolAssignment getItemFillingAssignment() {
        return itemFillingAssignment;
    }

    public void setItemFillingAssignment(DistributionProtocolAssignment itemFillingAssignment) {
        this.itemFillingAssignment = itemFillingAssignment;
    }

    public PathologyReport getPathologyReport() {
        return pathologyReport;
    }

    public void setPathologyReport(PathologyReport pathologyReport) {
        this.pathologyReport = pathologyReport;
    }

    public OrderSet getOrderSet() {
        return orderSet;
    }

    /**
     * Does not add this item to orderSet's collection. OrderSetImpl.addOrderItem calls this after
     * adding, which keeps both sides in step.
     */
    public void setOrderSet(OrderSet orderSet) {
        this.orderSet = orderSet;
    }
}
