/*
 * Maps one row of QUERY: a short name, a free-text description, an XML body, start and end
 * timestamps, and a link to a distribution protocol assignment. The mapping uses the same
 * Hibernate options as the other entities: lazy proxies, loading up to five proxies in one batch,
 * dynamic insert and update, and select-before-update. The accessors pass values through
 * unchanged, and toString is the only method that does more than that.
 */
package edu.jalvanex.opi.caBIG.caTIES.database.domain.impl;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.BatchSize;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Proxy;
import org.hibernate.annotations.Type;

@Entity
@Table(name = "QUERY")
@org.hibernate.annotations.Entity(selectBeforeUpdate = true, dynamicInsert = true, dynamicUpdate = true)
@Proxy(lazy = true)
@BatchSize(size = 5)
public class QueryImpl implements Serializable
{
	private static final long serialVersionUID = 1234567890L;

	@Id
	@Column(name = "ID")
	@GeneratedValue(generator = "hibseq")@GenericGenerator(name = "hibseq", strategy = "edu.jalvanex.opi.caBIG.caTIES.database.ExistingIDPreservingTableHiLoGenerator", parameters = {
			@Parameter(name = "table", value = "HIBERNATE_UNIQUE_KEY"), @Parameter(name = "column", value = "NEXT_HI") })
	protected Long id;

	/**
	 * NAME is limited to 50 characters in the schema, while the description and XML text are CLOB
	 * columns with no such limit.
	 */
	@Column(name = "NAME", length = 50)
	protected String name;

	@Column(name = "DESCRIPTION")
	@Type(type = "org.hibernate.type.MaterializedClobType")
	protected String description;

	/**
	 * MaterializedClobType stores the text as a CLOB but hands it back as an ordinary String, so
	 * the whole XML body is read into memory whenever the entity is loaded.
	 */
	@Column(name = "XML_TEXT")
	@Type(type = "org.hibernate.type.MaterializedClobType")
	protected String xmlText;
	
	/**
	 * TemporalType.TIMESTAMP keeps the time of day along with the date. Nothing in this class
	 * checks that the start comes before the end, and either date may be null.
	 */
	@Column(name = "START_DATE")
	@Temporal(TemporalType.TIMESTAMP)
	protected Date startDate;
	
	@Column(name = "END_DATE")
	@Temporal(TemporalType.TIMESTAMP)
	protected Date endDate;
	
	/**
	 * The owning assignment is joined through DIST_PRTCL_ASSIGN_ID and is left out of toString.
	 */
	@ManyToOne(targetEntity = DistributionProtocolAssignmentImpl.class)
	@JoinColumn(name = "DIST_PRTCL_ASSIGN_ID")
	private DistributionProtocolAssignmentImpl distributionProtocolAssignment;	
	
	
	
	public Long getId()
	{
		return id;
	}
	
	public void setId(Long id)
	{
		this.id = id;
	}
	
	public String getName()
	{
		return name;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public String getDescription()
	{
		return description;
	}
	
	public void setDescription(String description)
	{
		this.description = description;
	}
	
	public String getXmlText()
	{
		return xmlText;
	}
	
	public void setXmlText(String xmlText)
	{
		this.xmlText = xmlText;
	}
	
	public Date getStartDate()
	{
		return startDate;
	}
	
	public void setStartDate(Date startDate)
	{
		this.startDate = startDate;
	}
	
	public Date getEndDate()
	{
		return endDate;
	}
	
	public void setEndDate(Date endDate)
	{
		this.endDate = endDate;
	}
	
	public DistributionProtocolAssignmentImpl getDistributionProtocolAssignment()
	{
		return distributionProtocolAssignment;
	}
	
	public void setDistributionProtocolAssignment(
			DistributionProtocolAssignmentImpl distributionProtocolAssignment)
	{
		this.distributionProtocolAssignment = distributionProtocolAssignment;
	}
	
	/**
	 * Every column field is printed, including the possibly long description and XML body, and a
	 * null field appears as the text "null". The assignment link is never printed, so building the
	 * string never loads it.
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(this.getClass().getName() + "\n");
		sb.append("ID ==> " + id + "\n");
		sb.append("NAME ==> " + name + "\n");
		sb.append("DESCRIPTION ==> " + description + "\n");
		sb.append("XML_TEXT ==> " + xmlText + "\n");
		sb.append("START_DATE ==> " + startDate + "\n");
		sb.append("END_DATE ==> " + endDate + "\n");
		
		
		return sb.toString();
	}	
}
