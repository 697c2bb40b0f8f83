/*
 * Maps one ORDER_ITEM row: a named item with a status, inside an OrderSetImpl, pointing at one
 * DocumentImpl and at up to two DistributionProtocolAssignmentImpl rows through REQUEST_ID and
 * FILL_ID. ORDER_SET_ID is also the join column of OrderSetImpl's item collection, and
 * OrderSetImpl.addOrderItem sets both sides at once. The class holds no logic of its own.
 * Hibernate may proxy it lazily, batch-loads five pending instances per query, and writes only
 * non-null columns on insert and only changed ones on update.
 */
package edu.jalvanex.opi.caBIG.caTIES.database.domain.impl;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.BatchSize;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Proxy;
import org.hibernate.annotations.Type;

/**
 * One ordered document in an order set.
 */
@Entity
@Table(name = "ORDER_ITEM")
@org.hibernate.annotations.Entity(selectBeforeUpdate = true, dynamicInsert = true, dynamicUpdate = true)
@Proxy(lazy = true)
@BatchSize(size = 5)
public class OrderItemImpl implements Serializable {

    private static final long serialVersionUID = 70573708189620L;

    /**
     * Assigned by the hibseq generator with table HIBERNATE_UNIQUE_KEY and column NEXT_HI, like
     * the other entities in this package.
     */
    @Id
    @Column(name = "ID")
    @GeneratedValue(generator = "hibseq")
    @GenericGenerator(name = "hibseq", strategy = "edu.jalvanex.opi.caBIG.caTIES.database.ExistingIDPreservingTableHiLoGenerator", parameters = {
            @Parameter(name = "table", value = "HIBERNATE_UNIQUE_KEY"),
            @Parameter(name = "column", value = "NEXT_HI") })
    protected Long id;

    /**
     * The name may be up to 255 characters; the column length is the only limit declared.
     */
    @Column(name = "NAME", length = 255)
    protected String name;

    /**
     * Kept as a CLOB but read and written as one String, so a long comment is held in memory
     * whole.
     */
    @Column(name = "COMMENT")
    @Type(type = "org.hibernate.type.MaterializedClobType")
    protected String comment;

    /**
     * Status is free text of at most 50 characters; no fixed set of values is enforced here.
     */
    @Column(name = "STATUS", length = 50)
    protected String status;

    /**
     * The item's position in its set, stored as given. OrderSetImpl's collection mapping declares
     * no ordering, so callers sort by this value when order matters.
     */
    @Column(name = "ORDER_ITEM_SEQUENCE")
    protected Integer orderItemSequence;

    @ManyToOne(targetEntity = OrderSetImpl.class)
    @JoinColumn(name = "ORDER_SET_ID")
    protected OrderSetImpl orderSet;

    @ManyToOne(targetEntity = DocumentImpl.class)
    @JoinColumn(name = "DOCUMENT_ID")
    protected DocumentImpl document;

    /**
     * Two independent links to the same entity type, one per column (REQUEST_ID and FILL_ID).
     * Either may be null, and they may name the same or different assignments.
     */
    @ManyToOne(targetEntity = DistributionProtocolAssignmentImpl.class)
    @JoinColumn(name = "REQUEST_ID")
    protected DistributionProtocolAssignmentImpl itemRequestingAssignment;

    @ManyToOne(targetEntity = DistributionProtocolAssignmentImpl.class)
    @JoinColumn(name = "FILL_ID")
    protected DistributionProtocolAssignmentImpl itemFillingAssignment;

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

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Integer getOrderItemSequence() {
        return orderItemSequence;
    }

    public void setOrderItemSequence(Integer orderItemSequence) {
        this.orderItemSequence = orderItemSequence;
    }

    public OrderSetImpl getOrderSet() {
        return orderSet;
    }

    public void setOrderSet(OrderSetImpl orderSet) {
        this.orderSet = orderSet;
    }

    public DocumentImpl getDocument() {
        return document;
    }

    public void setDocument(DocumentImpl document) {
        this.document = document;
    }

    public DistributionProtocolAssignmentImpl getItemRequestingAssignment() {
        return itemRequestingAssignment;
    }

    public void setItemRequestingAssignment(DistributionProtocolAssignmentImpl itemRequestingAssignment) {
        this.itemRequestingAssignment = itemRequestingAssignment;
    }

    public DistributionProtocolAssignmentImpl getItemFillingAssignment() {
        return itemFillingAssignment;
    }

    public void setItemFillingAssignment(DistributionProtocolAssignmentImpl itemFillingAssignment) {
        this.itemFillingAssignment = itemFillingAssignment;
    }
}
