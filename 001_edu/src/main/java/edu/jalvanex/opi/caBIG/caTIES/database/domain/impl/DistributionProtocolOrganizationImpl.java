/*
 * Joins one distribution protocol to one organization as a row of DIST_PRTCL_ORG. The row carries
 * a role, a CLOB comment, document-type and tag name strings, and an IRB identifier with approval
 * and expiration timestamps. It is the middle level of a tree: the protocol owns a set of these
 * links through DIST_PRTCL_ID and cascades to them, and each link owns a set of assignments
 * through DIST_PRTCL_ORG_ID, also with full cascade. The link also points to an organization that
 * is not cascaded and to an optional, lazily loaded attachment folder that is cascaded. The add
 * method fills in back-references so both sides agree before flush.
 */
package edu.jalvanex.opi.caBIG.caTIES.database.domain.impl;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;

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
import org.hibernate.annotations.CascadeType;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Proxy;
import org.hibernate.annotations.Type;

@Entity
@Table(name = "DIST_PRTCL_ORG")
@org.hibernate.annotations.Entity(selectBeforeUpdate = true, dynamicInsert = true, dynamicUpdate = true)
@Proxy(lazy = true )
@BatchSize(size = 5)
public class DistributionProtocolOrganizationImpl implements Serializable
{

    private static final long serialVersionUID = 1234567890L;

    @Id
    @Column(name = "ID")
    @GenericGenerator(
            name="hibseq",
            strategy = "edu.jalvanex.opi.caBIG.caTIES.database.ExistingIDPreservingTableHiLoGenerator",
            parameters = {
                    @Parameter(name="table", value="HIBERNATE_UNIQUE_KEY"),
                    @Parameter(name="column", value="NEXT_HI"),
            })
    @GeneratedValue(generator="hibseq")
    protected Long id;

    @Column(name = "ROLE", length=100)
    protected String role;
    
    /**
     * The declared length of 1024 is overridden in practice by MaterializedClobType, so the value
     * is stored in a CLOB and read and written as one whole String.
     */
    @Column(name = "COMMENT", length=1024)
    @Type(type="org.hibernate.type.MaterializedClobType")
    private String comment;

    /**
     * Document-type names and tag names are each kept as a single string of up to 4000 characters;
     * the setters store the argument as given, with no splitting or validation.
     */
    @Column(name = "DOC_TYPES", length=4000)
    protected String documentTypeNames;
    
    @Column(name = "TAGS", length=4000)
    protected String tagNames;

    @Column(name = "IRB_IDENTIFIER", length=100)
    protected String irbIdentifier;

    /**
     * TIMESTAMP keeps the time of day along with the date, for both the approval and the
     * expiration field.
     */
    @Column(name = "IRB_APPROVAL_DATE")
    @Temporal(value = TemporalType.TIMESTAMP)
    protected Date irbApprovalDate;
    
    @Column(name = "IRB_EXPIRATION_DATE")
    @Temporal(value = TemporalType.TIMESTAMP)
    protected Date irbExpirationDate;
    
    /**
     * Back-reference to the owning protocol, filled in by
     * DistributionProtocolImpl.addDistributionProtocolOrganization; it uses the same DIST_PRTCL_ID
     * column as the protocol's one-to-many.
     */
    @ManyToOne(targetEntity=DistributionProtocolImpl.class)
    @JoinColumn(name="DIST_PRTCL_ID")
    private DistributionProtocolImpl distributionProtocol;
    
 
	/**
	 * Optional and lazy, so the getter may return an uninitialized proxy. Hibernate's ALL cascade
	 * saves, updates and deletes the folder together with this link.
	 */
	@OneToOne(fetch = FetchType.LAZY, optional = true)
	@Cascade(org.hibernate.annotations.CascadeType.ALL)
	@JoinColumn(name = "FILE_ID")
	private FileImpl attachmentFolder;
	

    public Long getId()
    {
        return id;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    public String getRole()
    {
        return role;
    }

    public void setRole(String role)
    {
        this.role = role;
    }

	public String getComment()
	{
		return comment;
	}

	public void setComment(String comment)
	{
		this.comment = comment;
	}

	public String getDocumentTypeNames()
	{
		return documentTypeNames;
	}

	public void setDocumentTypeNames(String documentTypeNamesList)
	{
		this.documentTypeNames = documentTypeNamesList;
	}

	public String getTagNames()
	{
		return tagNames;
	}

	public void setTagNames(String tagNamesList)
	{
		this.tagNames = tagNamesList;
	}

	public String getIrbIdentifier()
	{
		return irbIdentifier;
	}

	public void setIrbIdentifier(String irbIdentifier)
	{
		this.irbIdentifier = irbIdentifier;
	}

	public Date getIrbApprovalDate()
	{
		return irbApprovalDate;
	}

	public void setIrbApprovalDate(Date irbApprovalDate)
	{
		this.irbApprovalDate = irbApprovalDate;
	}

	public Date getIrbExpirationDate()
	{
		return irbExpirationDate;
	}

	public void setIrbExpirationDate(Date irbExpirationDate)
	{
		this.irbExpirationDate = irbExpirationDate;
	}

    public FileImpl getAttachmentFolder()
    {
        return attachmentFolder;
    }

    /**
     * The new folder replaces the old reference; under the ALL cascade the new one is saved along
     * with this link.
     */
    public void setAttachmentFolder(FileImpl rootFolder)
    {
        this.attachmentFolder = rootFolder;
    }

    public DistributionProtocolImpl getDistributionProtocol()
    {
        return distributionProtocol;
    }

    /**
     * Sets only this side; it does not add the link to the protocol's collection, which
     * addDistributionProtocolOrganization does.
     */
    public void setDistributionProtocol(DistributionProtocolImpl distributionProtocol)
    {
        this.distributionProtocol = distributionProtocol;
    }

	/**
	 * Collection Relations and Accessors
	 */
	@OneToMany(targetEntity = DistributionProtocolAssignmentImpl.class
			, cascade = javax.persistence.CascadeType.ALL)
	@JoinColumn(name = "DIST_PRTCL_ORG_ID")
	private Collection<DistributionProtocolAssignmentImpl>distributionProtocolAssignmentCollection = new HashSet<DistributionProtocolAssignmentImpl>();   
	
	/**
	 * No cascade is declared, so the organization has to be saved on its own before this link is
	 * flushed.
	 */
	@ManyToOne(targetEntity=OrganizationImpl.class)
	@JoinColumn(name="ORG_ID")
	private OrganizationImpl organization;

	// Getters and Setters
	public Collection<DistributionProtocolAssignmentImpl> getDistributionProtocolAssignmentCollection() {
		// Returns the live set, not a copy, so changes to it are what Hibernate persists.
		return distributionProtocolAssignmentCollection;
	}


	/**
	 * Replaces the set without setting each assignment's back-reference to this link.
	 */
	public void setDistributionProtocolAssignmentCollection(
			Collection<DistributionProtocolAssignmentImpl> distributionProtocolAssignmentCollection) {
		this.distributionProtocolAssignmentCollection = distributionProtocolAssignmentCollection;
	}
	
	/**
	 * Adds the assignment and then points it back at this link, so the in-memory graph matches the
	 * DIST_PRTCL_ORG_ID column that both sides map.
	 */
	public void addDistributionProtocolAssignment(
			DistributionProtocolAssignmentImpl distributionProtocolAssignment) {
		distributionProtocolAssignmentCollection.add(distributionProtocolAssignment); 
		// set the back-reference in the contained object
		distributionProtocolAssignment.setDistributionProtocolOrganization(this);
	}


	public OrganizationImpl getOrganization()
	{
		return organization;
	}


	public void setOrganization(OrganizationImpl organization)
	{
		this.organization = organization;
	}

	
	/**
	 * @GUI_HELPER
	 */
	@Transient
	private boolean UIProxy = false;
	
	public boolean isUIProxy()
	{
		return UIProxy;
	}
	public void setUIProxy(boolean uIProxy)
	{
		UIProxy = uIProxy;
	}

	/**
	 * Reads only scalar fields (id, IRB identifier and dates, role), so no relation, lazy or
	 * otherwise, is touched while printing.
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(getClass().getName() + "\n");
		sb.append("ID ==> " + id + "\n");
		sb.append("IRB_APPROVAL_DATE ==> " + irbApprovalDate + "\n");
		sb.append("IRB_EXPIRATION_DATE ==> " + irbExpirationDate + "\n");
		sb.append("IRB_IDENTIFIER ==> " + irbIdentifier + "\n");
		sb.append("ROLE ==> " + role + "\n");
		return sb.toString();
	}

}
