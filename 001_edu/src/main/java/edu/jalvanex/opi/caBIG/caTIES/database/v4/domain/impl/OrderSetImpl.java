/*
 * Holds one order set as a serializable bean: name, description, status, submission and completion
 * dates, the owning distribution protocol assignment, and its items. addOrderItem is the one
 * method with logic; it adds an item to the set and points the item back here, keeping both sides
 * of the link in step. All other members store and return values unchanged.
 */
package edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl;

import edu.jalvanex.opi.caBIG.caTIES.database.domain.DistributionProtocolAssignment;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.OrderItem;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.OrderSet;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;

/**
 * A set of ordered reports of one assignment.
 * 
 * @see OrderSet
 */
public class OrderSetImpl implements Serializable, OrderSet {

    private static final long serialVersionUID = 1234567890L;

    protected Long id;
    protected Long version;
    protected String uuid;
    protected String name;
    protected String description;
    protected String status;
    /**
     * The two dates are independent mutable Dates stored by reference; nothing here requires
     * completion to follow submission or either to be set.
     */
    protected Date submissionDate;
    protected Date completionDate;
    /**
     * Starts as an empty HashSet so addOrderItem works on a new set. The raw type lets any object
     * in, and if the setter replaces it with null, addOrderItem throws NullPointerException.
     */
    protected Collection orderItemCollection = new HashSet();
    protected DistributionProtocolAssignment distributionProtocolAssignment;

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Date getSubmissionDate() {
        return submissionDate;
    }

    public void setSubmissionDate(Date submissionDate) {
        this.submissionDate = submissionDate;
    }

    public Date getCompletionDate() {
        return completionDate;
    }

    public void setCompletionDate(Date completionDate) {
        this.completionDate = completionDate;
    }

    public Collection getOrderItemCollection() {
        return orderItemCollection;
    }

    public void setOrderItemCollection(Collection orderItemCollection) {
        this.orderItemCollection = orderItemCollection;
    }

    public void addOrderItem(OrderItem orderItem) {
        // The item is added before its back-reference is set. With the default HashSet a null item
        // is stored and the next line then throws NullPointerException, while an item already
        // present is kept once yet still re-pointed here.
        this.orderItemCollection.add(orderItem);
        orderItem.setOrderSet(this);
    }

    public DistributionProtocolAssignment getDistributionProtocolAssignment() {
        return distributionProtocolAssignment;
    }

    public void setDistributionProtocolAssignment(DistributionProtocolAssignment distributionProtocolAssignment) {
        this.distributionProtocolAssignment = distributionProtocolAssignment;
    }
}
