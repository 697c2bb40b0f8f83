/*
 * Maps a user account to the USER table as a Hibernate entity, with identity, name, certificate
 * and account flags plus links to an address, a key record, organization memberships and protocol
 * assignments. Address, key and organization links cascade every operation from the user, but
 * protocol assignments do not cascade and must be saved on their own. setUserKey and the two add
 * methods also set the back-reference on the other object, so both sides agree before a save.
 * Hibernate loads the class through a lazy proxy, fetches up to five per batch, reads the row
 * before updating a detached copy, and writes only changed or non-null columns.
 */
package edu.jalvanex.opi.caBIG.caTIES.database.domain.impl;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import org.hibernate.annotations.BatchSize;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Proxy;
import org.hibernate.annotations.Type;

/**
 * A user of the network, with address, key and organization links.
 */
@Entity
@Table(name = "USER")
@org.hibernate.annotations.Entity(selectBeforeUpdate = true, dynamicInsert = true, dynamicUpdate = true)
@Proxy(lazy = true)
@BatchSize(size = 5)
public class UserImpl implements Serializable {

    private static final long serialVersionUID = 360443061055566L;

    /**
     * Ids come from a table hi/lo generator that reads and advances HIBERNATE_UNIQUE_KEY.NEXT_HI;
     * UserKeyImpl copies this value as its own primary key.
     */
    @Id
    @Column(name = "ID")
    @GeneratedValue(generator = "hibseq")
    @GenericGenerator(name = "hibseq", strategy = "edu.jalvanex.opi.caBIG.caTIES.database.ExistingIDPreservingTableHiLoGenerator", parameters = {
            @Parameter(name = "table", value = "HIBERNATE_UNIQUE_KEY"),
            @Parameter(name = "column", value = "NEXT_HI") })
    protected Long id;

    @Column(name = "UUID", length = 50)
    protected String uuid;

    @Column(name = "USERNAME", length = 100)
    protected String username;

    @Column(name = "FIRST_NAME", length = 100)
    protected String firstName;

    @Column(name = "LAST_NAME", length = 100)
    protected String lastName;

    @Column(name = "DISTINGUISHED_NAME", length = 255)
    protected String distinguishedName;

    /**
     * Stored in a CLOB column but exposed as a plain String, so the whole certificate text is
     * loaded with the row.
     */
    @Column(name = "CERTIFICATE")
    @Type(type = "org.hibernate.type.MaterializedClobType")
    protected String certificate;

    /**
     * Boxed Booleans may be null; with dynamic insert a null flag is left out of the INSERT, so
     * any database default for the column applies.
     */
    @Column(name = "IS_LOCKED")
    protected Boolean isLocked;

    @Column(name = "REQUIRE_PASSWORD_CHANGE")
    protected Boolean requirePasswordChange;

    @OneToOne(cascade = CascadeType.ALL)
    @JoinColumn(name = "ADDRESS_ID")
    protected AddressImpl address;

    /**
     * Owned by UserKeyImpl.user, whose primary key is this row's id; the setter keeps both sides in step.
     */
    @OneToOne(mappedBy = "user", cascade = CascadeType.ALL)
    protected UserKeyImpl userKey;

    /**
     * Starts as an empty set so addUserOrganization works on a new user; the USER_ID join column
     * lives in USER_ORG, which UserOrganizationImpl also maps through its user field.
     */
    @OneToMany(targetEntity = UserOrganizationImpl.class, cascade = CascadeType.ALL)
    @JoinColumn(name = "USER_ID")
    protected Collection<UserOrganizationImpl> userOrganizationCollection = new HashSet<UserOrganizationImpl>();

    /**
     * Unlike the organization links this has no cascade, so assignments added here must be
     * persisted separately.
     */
    @OneToMany(targetEntity = DistributionProtocolAssignmentImpl.class)
    @JoinColumn(name = "USER_ID")
    protected Collection<DistributionProtocolAssignmentImpl> distributionProtocolAssignmentCollection = new HashSet<DistributionProtocolAssignmentImpl>();

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getDistinguishedName() {
        return distinguishedName;
    }

    public void setDistinguishedName(String distinguishedName) {
        this.distinguishedName = distinguishedName;
    }

    public String getCertificate() {
        return certificate;
    }

    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }

    public Boolean getIsLocked() {
        return isLocked;
    }

    public void setIsLocked(Boolean isLocked) {
        this.isLocked = isLocked;
    }

    public Boolean getRequirePasswordChange() {
        return requirePasswordChange;
    }

    public void setRequirePasswordChange(Boolean requirePasswordChange) {
        this.requirePasswordChange = requirePasswordChange;
    }

    public AddressImpl getAddress() {
        return address;
    }

    public void setAddress(AddressImpl address) {
        this.address = address;
    }

    public UserKeyImpl getUserKey() {
        return userKey;
    }

    public void setUserKey(UserKeyImpl userKey) {
        this.userKey = userKey;
        // The null check lets a caller detach the key by passing null; the old key object still
        // points to this user.
        if (userKey != null) {
            userKey.setUser(this);
        }
    }

    public Collection<UserOrganizationImpl> getUserOrganizationCollection() {
        return userOrganizationCollection;
    }

    /**
     * Replaces the collection object itself; passing null makes a later addUserOrganization throw
     * NullPointerException.
     */
    public void setUserOrganizationCollection(Collection<UserOrganizationImpl> userOrganizationCollection) {
        this.userOrganizationCollection = userOrganizationCollection;
    }

    public void addUserOrganization(UserOrganizationImpl userOrganization) {
        this.userOrganizationCollection.add(userOrganization);
        // Fills the link's user so its USER_ID is written; the link's organization is not touched
        // here and is set separately.
        userOrganization.setUser(this);
    }

    public Collection<DistributionProtocolAssignmentImpl> getDistributionProtocolAssignmentCollection() {
        return distributionProtocolAssignmentCollection;
    }

    public void setDistributionProtocolAssignmentCollection(Collection<DistributionProtocolAssignmentImpl> distributionProtocolAssignmentCollection) {
        this.distributionProtocolAssignmentCollection = distributionProtocolAssignmentCollection;
    }

    public void addDistributionProtocolAssignment(DistributionProtocolAssignmentImpl distributionProtocolAssignment) {
        // An assignment already in the set, by its equals, leaves the set unchanged but still has
        // its user reset to this one.
        this.distributionProtocolAssignmentCollection.add(distributionProtocolAssignment);
        distributionProtocolAssignment.setUser(this);
    }
}
