/*
 * Maps one ORDER_SET row: a named set with a status, submission and completion timestamps, a link
 * to one DistributionProtocolAssignmentImpl, and the OrderItemImpl rows whose ORDER_SET_ID points
 * here. The set owns its items because every persistence operation cascades to them, so saving or
 * deleting the set saves or deletes them too. Attach items with addOrderItem, which fills both the
 * collection and the item's own back-reference. As with the other entities here, Hibernate may
 * proxy it lazily, batch-loads five at a time and writes only non-null or changed columns.
 */
package edu.jalvanex.opi.caBIG.caTIES.database.domain.impl;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.BatchSize;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Proxy;
import org.hibernate.annotations.Type;

/**
 * A set of ordered documents (a case set) of one assignment.
 */
@Entity
@Table(name = "ORDER_SET")
@org.hibernate.annotations.Entity(selectBeforeUpdate = true, dynamicInsert = true, dynamicUpdate = true)
@Proxy(lazy = true)
@BatchSize(size = 5)
public class OrderSetImpl implements Serializable {

    private static final long serialVersionUID = 243136352174136L;

    @Id
    @Column(name = "ID")
    @GeneratedValue(generator = "hibseq")
    @GenericGenerator(name = "hibseq", strategy = "edu.jalvanex.opi.caBIG.caTIES.database.ExistingIDPreservingTableHiLoGenerator", parameters = {
            @Parameter(name = "table", value = "HIBERNATE_UNIQUE_KEY"),
            @Parameter(name = "column", value = "NEXT_HI") })
    protected Long id;

    /**
     * The name may be up to 255 characters; the description below is a CLOB without a declared
     * length.
     */
    @Column(name = "NAME", length = 255)
    protected String name;

    @Column(name = "DESCRIPTION")
    @Type(type = "org.hibernate.type.MaterializedClobType")
    protected String description;

    @Column(name = "STATUS", length = 50)
    protected String status;

    /**
     * TIMESTAMP keeps the time of day as well as the date. Either date may be null, and nothing
     * here checks that completion comes after submission.
     */
    @Column(name = "SUBMISSION_DATE")
    @Temporal(TemporalType.TIMESTAMP)
    protected Date submissionDate;

    @Column(name = "COMPLETION_DATE")
    @Temporal(TemporalType.TIMESTAMP)
    protected Date completionDate;

    /**
     * No cascade on this link, so the assignment has to be saved before the set that refers to it.
     */
    @ManyToOne(targetEntity = DistributionProtocolAssignmentImpl.class)
    @JoinColumn(name = "DIST_PRTCL_ASSIGN_ID")
    protected DistributionProtocolAssignmentImpl distributionProtocolAssignment;

    /**
     * Starts as an empty HashSet so addOrderItem works on a new, unsaved set; Hibernate puts its
     * own collection in this field when loading. With cascade ALL, an item added to a set that is
     * already persistent is saved at the next flush.
     */
    @OneToMany(targetEntity = OrderItemImpl.class, cascade = CascadeType.ALL)
    @JoinColumn(name = "ORDER_SET_ID")
    protected Collection<OrderItemImpl> orderItemCollection = new HashSet<OrderItemImpl>();

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public DistributionProtocolAssignmentImpl getDistributionProtocolAssignment() {
        return distributionProtocolAssignment;
    }

    public void setDistributionProtocolAssignment(DistributionProtocolAssignmentImpl distributionProtocolAssignment) {
        this.distributionProtocolAssignment = distributionProtocolAssignment;
    }

    public Collection<OrderItemImpl> getOrderItemCollection() {
        return orderItemCollection;
    }

    /**
     * Replaces the collection reference only. Items in the new collection keep whatever orderSet
     * they already had, so callers set that side themselves.
     */
    public void setOrderItemCollection(Collection<OrderItemImpl> orderItemCollection) {
        this.orderItemCollection = orderItemCollection;
    }

    /**
     * Adds the item and points it back at this set, so both the collection and the item's orderSet
     * field name this set. Calling getOrderItemCollection().add directly would leave
     * item.getOrderSet() unchanged in memory.
     */
    public void addOrderItem(OrderItemImpl orderItem) {
        this.orderItemCollection.add(orderItem);
        orderItem.setOrderSet(this);
    }
}
