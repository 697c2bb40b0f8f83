/*
 * Maps one row of DIST_PRTCL to a Hibernate entity that holds a title, a short title and a type,
 * plus a set of organization links stored in DIST_PRTCL_ORG under the DIST_PRTCL_ID column.
 * Instances load as lazy proxies in batches of five. Because of selectBeforeUpdate, a detached
 * instance is read back before it is updated, and dynamic insert and update write only the
 * non-null or changed columns. Add links through addDistributionProtocolOrganization so that both
 * sides of the association point at each other; every operation on the protocol cascades to its
 * links.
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
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.BatchSize;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Proxy;

@Entity
@Table(name="DIST_PRTCL")
@org.hibernate.annotations.Entity( selectBeforeUpdate = true, dynamicInsert = true, dynamicUpdate = true )
@Proxy(lazy = true )
@BatchSize(size = 5)
public class DistributionProtocolImpl implements Serializable
{

	private static final long serialVersionUID = -3433842278552967320L;


	/**
	 * The key comes from the generator class named in strategy, which is given the
	 * HIBERNATE_UNIQUE_KEY table and its NEXT_HI column; every entity in this document declares
	 * the same table and column.
	 */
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
	
	/**
	 * The lengths here (255, 45 and 50) size the columns only when Hibernate generates the schema;
	 * the setters do not check them.
	 */
	@Column(name = "TITLE", length=255)
	protected String title;
	
	@Column(name = "SHORT_TITLE", length=45)
	protected String shortTitle;

	@Column(name = "TYPE", length=50)
	protected String type;

	// Getters and setters
	public Long getId()
	{
		return id;
	}
	public void setId(Long id)
	{
		this.id = id;
	}
	public String getTitle()
	{
		return title;
	}
	public void setTitle(String title)
	{
		this.title = title;
	}
	public String getShortTitle()
	{
		return shortTitle;
	}
	public void setShortTitle(String shortTitle)
	{
		this.shortTitle = shortTitle;
	}
	public String getType()
	{
		return type;
	}
	public void setType(String type)
	{
		this.type = type;
	}
	
	/**
	 * Collection Relations and Accessors
	 */
	@OneToMany(targetEntity = DistributionProtocolOrganizationImpl.class
			, cascade = CascadeType.ALL)
	@JoinColumn(name = "DIST_PRTCL_ID")
	private Collection<DistributionProtocolOrganizationImpl>distributionProtocolOrganizationCollection = new HashSet<DistributionProtocolOrganizationImpl>();


	/**
	 * Returns the field itself, not a copy, so adding to or removing from it changes what
	 * Hibernate flushes.
	 */
	public Collection<DistributionProtocolOrganizationImpl> getDistributionProtocolOrganizationCollection() {
		return distributionProtocolOrganizationCollection;
	}


	/**
	 * Swaps the whole set without touching its elements, so each element's setDistributionProtocol
	 * has to be called separately or its back-reference stays as it was.
	 */
	public void setDistributionProtocolOrganizationCollection(
			Collection<DistributionProtocolOrganizationImpl> distributionProtocolOrganizationCollection) {
		this.distributionProtocolOrganizationCollection = distributionProtocolOrganizationCollection;
	}
	
	/**
	 * Both this one-to-many and the link's many-to-one map DIST_PRTCL_ID. Setting the
	 * back-reference keeps the in-memory graph consistent before flush; otherwise the link's
	 * getDistributionProtocol returns null until the link is reloaded.
	 */
	public void addDistributionProtocolOrganization(
			DistributionProtocolOrganizationImpl distributionProtocolOrganization) {
		distributionProtocolOrganizationCollection.add(distributionProtocolOrganization); 
		// set the back-reference in the contained object
		distributionProtocolOrganization.setDistributionProtocol(this);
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
	 * Prints only id, title and short title; the organization set is never read here, so printing
	 * does not touch the collection.
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(getClass().getName() + "\n");
		sb.append("ID ==> " + id + "\n");
		sb.append("TITLE ==> " + title + "\n");
		sb.append("SHORT_TITLE ==> " + shortTitle + "\n");
		return sb.toString();
	}

	
}
