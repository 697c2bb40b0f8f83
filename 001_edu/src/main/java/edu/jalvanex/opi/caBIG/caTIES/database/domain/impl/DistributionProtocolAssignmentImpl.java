/*
 * Maps one DIST_PRTCL_ASSIGN row that places a UserImpl in a DistributionProtocolOrganizationImpl
 * with a role, start and end timestamps and a free-text comment. The assignment owns its order
 * sets, queries and an attachment folder, which cascade with every save and delete. Order items
 * are only referenced, once as requested and once as filled, through separate foreign key columns
 * on the item table. Each add method appends to the in-memory collection and then points the child
 * back at this assignment, so both sides agree before flushing. Equality goes by id, while every
 * instance shares one hash value.
 */
package edu.jalvanex.opi.caBIG.caTIES.database.domain.impl;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import org.hibernate.annotations.BatchSize;
import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Proxy;
import org.hibernate.annotations.Type;

@Entity
@Table(name = "DIST_PRTCL_ASSIGN")
@org.hibernate.annotations.Entity(selectBeforeUpdate = true, dynamicInsert = true, dynamicUpdate = true)
@Proxy(lazy = true)
@BatchSize(size = 5)
public class DistributionProtocolAssignmentImpl implements Serializable {

	private static final long serialVersionUID = 415467523456516211L;

	@Id
	@Column(name = "ID")
	@GenericGenerator(name = "hibseq", strategy = "edu.jalvanex.opi.caBIG.caTIES.database.ExistingIDPreservingTableHiLoGenerator", parameters = {
			@Parameter(name = "table", value = "HIBERNATE_UNIQUE_KEY"),
			@Parameter(name = "column", value = "NEXT_HI") })
	@GeneratedValue(generator = "hibseq")
	protected Long id;

	@Column(name = "ROLE", length = 255)
	protected String role;

	@Column(name = "START_DATE")
	@Temporal(TemporalType.TIMESTAMP)
	protected Date startDate;

	/**
	 * Persisted as a character large object through MaterializedClobType rather than as a plain
	 * VARCHAR.
	 */
	@Column(name = "COMMENT", length = 1024)
	@Type(type = "org.hibernate.type.MaterializedClobType")
	private String comment;

	@Column(name = "END_DATE")
	@Temporal(TemporalType.TIMESTAMP)
	protected Date endDate;

    public DistributionProtocolAssignmentImpl() {
    }

    public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}


	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	// Unidirectional one-to-many from OrderSetImpl.
    @OneToMany(targetEntity = OrderSetImpl.class, cascade = CascadeType.ALL)
    @JoinColumn(name = "DIST_PRTCL_ASSIGN_ID")
	private Collection<OrderSetImpl> orderSetCollection = new HashSet<OrderSetImpl>();
	/**
	 * Returns the live collection, so adding to it directly skips the back-reference that
	 * addOrderSet sets.
	 */
	public Collection<OrderSetImpl> getOrderSetCollection() {
		return orderSetCollection;
	}

	/**
	 * Replaces the whole collection instance, and passing null makes the next addOrderSet throw a
	 * NullPointerException.
	 */
	public void setOrderSetCollection(Collection<OrderSetImpl> orderSetCollection) {
		this.orderSetCollection = orderSetCollection;
	}

	public void addOrderSet(OrderSetImpl orderSet) {
		this.orderSetCollection.add(orderSet);
		orderSet.setDistributionProtocolAssignment(this);
	}

    // Unidirectional one-to-many from QueryImpl.
    @OneToMany(targetEntity = QueryImpl.class, cascade = CascadeType.ALL)
    @JoinColumn(name = "DIST_PRTCL_ASSIGN_ID")
	private Collection<QueryImpl> queryCollection = new HashSet<QueryImpl>();
	public Collection<QueryImpl> getQueryCollection() {
		return queryCollection;
	}

	public void setQueryCollection(Collection<QueryImpl> queryCollection) {
		this.queryCollection = queryCollection;
	}

	public void addQuery(QueryImpl query) {
		this.queryCollection.add(query);
		query.setDistributionProtocolAssignment(this);
	}

    // Unidirectional one-to-many from OrderItemImpl.
    @OneToMany(targetEntity = OrderItemImpl.class)
    @JoinColumn(name = "REQUEST_ID")
	private Collection<OrderItemImpl> requestedItemCollection = new HashSet<OrderItemImpl>();
	/**
	 * Neither order item collection declares a cascade, so items have to be saved on their own.
	 * This one links through REQUEST_ID, and the filled collection below links through FILL_ID.
	 */
	public Collection<OrderItemImpl> getRequestedItemCollection() {
		return requestedItemCollection;
	}

	public void setRequestedItemCollection(Collection<OrderItemImpl> requestedItemCollection) {
		this.requestedItemCollection = requestedItemCollection;
	}

	/**
	 * One item can sit in this collection for one assignment and in another assignment's filled
	 * collection, since the two roles use different columns.
	 */
	public void addRequestedItem(OrderItemImpl requestedItem) {
		this.requestedItemCollection.add(requestedItem);
		requestedItem.setItemRequestingAssignment(this);
	}

	// Many-to-one from UserImpl.
    @ManyToOne(targetEntity = UserImpl.class)
    @JoinColumn(name = "USER_ID")
	private UserImpl user;
	/**
	 * Like the protocol organization link below, this many-to-one declares no cascade, so the user
	 * must already be persistent when the assignment is flushed.
	 */
	public UserImpl getUser() {
       return user;
    }
    public void setUser(UserImpl user) {
       this.user = user;
    }
 
    // Unidirectional one-to-many from OrderItemImpl.
    @OneToMany(targetEntity = OrderItemImpl.class)
    @JoinColumn(name = "FILL_ID")
	private Collection<OrderItemImpl> filledItemCollection = new HashSet<OrderItemImpl>();
	public Collection<OrderItemImpl> getFilledItemCollection() {
		return filledItemCollection;
	}

	public void setFilledItemCollection(Collection<OrderItemImpl> filledItemCollection) {
		this.filledItemCollection = filledItemCollection;
	}

	public void addFilledItem(OrderItemImpl filledItem) {
		this.filledItemCollection.add(filledItem);
		filledItem.setItemFillingAssignment(this);
	}

	// Uni-directional one-to-one from FileImpl.
    @OneToOne(fetch = FetchType.LAZY, optional = true)
    @Cascade(org.hibernate.annotations.CascadeType.ALL)
    @JoinColumn(name = "FILE_ID")
    private FileImpl attachmentFolder;
	/**
	 * Loaded lazily on first access, and with cascade ALL, saving or deleting the assignment saves
	 * or deletes the folder too.
	 */
	public FileImpl getAttachmentFolder() {
		return attachmentFolder;
	}

	public void setAttachmentFolder(FileImpl rootFolder) {
		this.attachmentFolder = rootFolder;
	}

	// Many-to-one from DistributionProtocolOrganizationImpl.
    @ManyToOne(targetEntity = DistributionProtocolOrganizationImpl.class)
    @JoinColumn(name = "DIST_PRTCL_ORG_ID")
	private DistributionProtocolOrganizationImpl distributionProtocolOrganization;
	public DistributionProtocolOrganizationImpl getDistributionProtocolOrganization() {
       return distributionProtocolOrganization;
    }
    public void setDistributionProtocolOrganization(DistributionProtocolOrganizationImpl distributionProtocolOrganization) {
       this.distributionProtocolOrganization = distributionProtocolOrganization;
    }
    
    /**
     * Transient and initialised to false, so every constructed or freshly loaded assignment starts
     * with the flag off, and the flag is never written to the table.
     */
    @Transient
    private boolean UIProxy = false;
    
	
	
	public boolean isUIProxy() {
		return UIProxy;
	}


	public void setUIProxy(boolean uIProxy) {
		UIProxy = uIProxy;
	}


	/* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj) {
        // Equal when it is the same object, or when this id is non-null and matches the other's id
        // read through getId(), so proxies compare by real id.
        if ( this == obj )
        {
            return true;
        }
        boolean eq = false;
        
        if ( obj instanceof DistributionProtocolAssignmentImpl )
        {
            final DistributionProtocolAssignmentImpl c = ( DistributionProtocolAssignmentImpl ) obj;
            // For example, two new assignments both have a null id, so they are unequal and a
            // HashSet keeps both despite the shared hash. Two copies of the row with id 7 loaded
            // in separate sessions are equal.
            if ( (this.id != null) && (this.id.equals(c.getId())) )
            {
                eq = true;
            }
        }
        return eq;
    }

    public int hashCode() {
        // One value for all, so a new assignment keeps its place in a set when it gets its id on save.
        return DistributionProtocolAssignmentImpl.class.hashCode();
    }
    
	/**
	 * For Debug info
	 */
	public String toString() {
		// Reads only the row's own columns and none of the collections or the attachment folder.
		StringBuffer sb = new StringBuffer();
		sb.append(this.getClass().getName() + "\n");
		sb.append("ID ==> " + id + "\n");
		sb.append("ROLE ==> " + role + "\n");
		sb.append("START_DATE ==> " + startDate + "\n");
		sb.append("END_DATE ==> " + endDate + "\n");
		return sb.toString();
	}
}
