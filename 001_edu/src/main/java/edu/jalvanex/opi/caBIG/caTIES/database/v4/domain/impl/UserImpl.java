/*
 * Holds one user as a serializable bean: names, a distinguished name, an address, and two sets,
 * one of user-organization links and one of distribution protocol assignments. The two add methods
 * are the only logic; each appends to its set and then calls setUser(this) on the added object,
 * keeping both sides of that link in step. Other members store and return values unchanged, and
 * the collection getters return the live sets.
 */
package edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl;

import edu.jalvanex.opi.caBIG.caTIES.database.domain.Address;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.DistributionProtocolAssignment;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.User;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.UserOrganization;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;

/**
 * A user of the v4 model.
 * 
 * @see User
 */
public class UserImpl implements Serializable, User {

    private static final long serialVersionUID = 1234567890L;

    protected Long id;
    protected Long version;
    protected String uuid;
    protected String lastName;
    protected String firstName;
    protected String distinguishedName;
    /**
     * Both sets start empty so the add methods work on a new user. The setters may replace them
     * with any collection; passing null makes the matching add method throw NullPointerException.
     */
    protected Collection userOrganizationCollection = new HashSet();
    protected Collection distributionProtocolAssignmentCollection = new HashSet();
    protected Address address;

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

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getDistinguishedName() {
        return distinguishedName;
    }

    public void setDistinguishedName(String distinguishedName) {
        this.distinguishedName = distinguishedName;
    }

    public Collection getUserOrganizationCollection() {
        return userOrganizationCollection;
    }

    public void setUserOrganizationCollection(Collection userOrganizationCollection) {
        this.userOrganizationCollection = userOrganizationCollection;
    }

    public void addUserOrganization(UserOrganization userOrganization) {
        // The link is added before setUser is called. With the default HashSet a null argument is
        // stored and the next line then throws NullPointerException, and a link already present is
        // kept once but still re-pointed here.
        this.userOrganizationCollection.add(userOrganization);
        userOrganization.setUser(this);
    }

    public Collection getDistributionProtocolAssignmentCollection() {
        return distributionProtocolAssignmentCollection;
    }

    public void setDistributionProtocolAssignmentCollection(Collection distributionProtocolAssignmentCollection) {
        this.distributionProtocolAssignmentCollection = distributionProtocolAssignmentCollection;
    }

    public void addDistributionProtocolAssignment(DistributionProtocolAssignment distributionProtocolAssignment) {
        this.distributionProtocolAssignmentCollection.add(distributionProtocolAssignment);
        // Same order as addUserOrganization: the assignment joins the set first and is then
        // pointed at this user.
        distributionProtocolAssignment.setUser(this);
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }
}
