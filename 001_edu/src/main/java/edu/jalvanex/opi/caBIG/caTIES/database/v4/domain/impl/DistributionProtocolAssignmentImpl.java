/*
 * Ties a user to a protocol organization with a role and start and end dates, and holds the order
 * sets, queries and order items made under that assignment. Each of the four add methods puts the
 * item in its set and then calls the item's setter that points back to this assignment, so callers
 * should use them rather than adding to a returned collection. The user and the protocol
 * organization are plain references whose setters change nothing on the other side.
 */
package edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl;

import edu.jalvanex.opi.caBIG.caTIES.database.domain.DistributionProtocolAssignment;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.DistributionProtocolOrganization;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.OrderItem;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.OrderSet;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.Query;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.User;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;

/**
 * A user's assignment within a protocol organization.
 * 
 * @see DistributionProtocolAssignment
 */
public class DistributionProtocolAssignmentImpl implements Serializable, DistributionProtocolAssignment {

    private static final long serialVersionUID = 1234567890L;

    protected Long id;
    protected Long version;
    protected String uuid;
    protected String role;
    protected Date startDate;
    protected Date endDate;
    /**
     * All four collections are raw HashSets created empty per instance; their setters replace the
     * set outright, so passing null there makes the matching add method throw
     * NullPointerException.
     */
    protected Collection orderSetCollection = new HashSet();
    protected Collection queryCollection = new HashSet();
    /**
     * Requested and filled items are both OrderItem but go to separate sets with separate
     * back-references, so one item can point to the assignment that asked for it and to a
     * different one that filled it.
     */
    protected Collection requestedItemCollection = new HashSet();
    /**
     * Set without any back-link; placing this assignment on the user's side is up to the caller.
     */
    protected User user;
    protected Collection filledItemCollection = new HashSet();
    protected DistributionProtocolOrganization distributionProtocolOrganization;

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

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Collection getOrderSetCollection() {
        return orderSetCollection;
    }

    public void setOrderSetCollection(Collection orderSetCollection) {
        this.orderSetCollection = orderSetCollection;
    }

    public void addOrderSet(OrderSet orderSet) {
        this.orderSetCollection.add(orderSet);
        orderSet.setDistributionProtocolAssignment(this);
    }

    public Collection getQueryCollection() {
        return queryCollection;
    }

    public void setQueryCollection(Collection queryCollection) {
        this.queryCollection = queryCollection;
    }

    public void addQuery(Query query) {
        this.queryCollection.add(query);
        query.setDistributionProtocolAssignment(this);
    }

    public Collection getRequestedItemCollection() {
        return requestedItemCollection;
    }

    public void setRequestedItemCollection(Collection requestedItemCollection) {
        this.requestedItemCollection = requestedItemCollection;
    }

    public void addRequestedItem(OrderItem requestedItem) {
        this.requestedItemCollection.add(requestedItem);
        // Uses the requesting-side setter, while addFilledItem uses the filling-side one; swapping
        // them would attach the item under the wrong role.
        requestedItem.setItemRequestingAssignment(this);
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Collection getFilledItemCollection() {
        return filledItemCollection;
    }

    public void setFilledItemCollection(Collection filledItemCollection) {
        this.filledItemCollection = filledItemCollection;
    }

    public void addFilledItem(OrderItem filledItem) {
        this.filledItemCollection.add(filledItem);
        filledItem.setItemFillingAssignment(this);
    }

    public DistributionProtocolOrganization getDistributionProtocolOrganization() {
        return distributionProtocolOrganization;
    }

    public void setDistributionProtocolOrganization(DistributionProtocolOrganization distributionProtocolOrganization) {
        this.distributionProtocolOrganization = distributionProtocolOrganization;
    }
}
