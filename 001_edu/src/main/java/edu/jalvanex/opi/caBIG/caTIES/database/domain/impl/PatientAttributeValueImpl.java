/*
 * Maps one row of PATIENT_ATTRIBUTE_VALUE, linking a patient to an attribute and holding a full
 * name, a short text value, an application status and a modification timestamp. The annotations
 * sit on the fields, so Hibernate reads and writes the fields directly, and the getters and
 * setters only pass values through without checks. Dynamic insert and update make the generated
 * SQL list only non-null columns on insert and only changed columns on update. selectBeforeUpdate
 * makes Hibernate read the row before updating a reattached instance, so an unchanged one issues
 * no UPDATE.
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
import org.hibernate.annotations.Index;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Proxy;

@Entity
@Table(name = "PATIENT_ATTRIBUTE_VALUE")
@org.hibernate.annotations.Entity(selectBeforeUpdate = true, dynamicInsert = true, dynamicUpdate = true)
@Proxy(lazy = true)
@BatchSize(size = 5)
public class PatientAttributeValueImpl implements Serializable
{

	/**
	 * Ids come from the "hibseq" generator, which is configured with the HIBERNATE_UNIQUE_KEY
	 * table and its NEXT_HI column, the same setup the other two entities use.
	 */
	@Id
	@GenericGenerator(name = "hibseq", strategy = "edu.jalvanex.opi.caBIG.caTIES.database.ExistingIDPreservingTableHiLoGenerator", parameters = {
			@Parameter(name = "table", value = "HIBERNATE_UNIQUE_KEY"), @Parameter(name = "column", value = "NEXT_HI") })
	@GeneratedValue(generator = "hibseq")
	@Column(name = "ID")
	private Long id;

	/**
	 * The PAV_FULL_NAME index is created only when Hibernate generates the schema.
	 */
	@Index(name = "PAV_FULL_NAME")
	@Column(name = "FULL_NAME", length = 255)
	private String fullName;

	@Column(name = "SHORT_VALUE", length = 1024)
	private String shortValue;

	@Column(name = "MODIFIED_DATE_TIME")
	@Temporal(TemporalType.TIMESTAMP)
	protected Date modifiedDateTime;

	@Index(name = "STATUS_PAV")
	@Column(name = "APPLICATION_STATUS", length = 50)
	private String applicationStatus;


	/**
	 * JPA fetches many-to-one links eagerly by default, so loading a value also loads its patient
	 * unless a query asks for something else.
	 */
	@ManyToOne(targetEntity = PatientImpl.class)
	@JoinColumn(name = "PATIENT_ID")
	private PatientImpl patient;

	@ManyToOne(targetEntity = AttributeImpl.class)
	@JoinColumn(name = "ATTRIBUTE_ID")
	private AttributeImpl attribute;




	/**
	 * @return Returns the applicationStatus.
	 */
	public String getApplicationStatus() {
		return applicationStatus;
	}
	/**
	 * @param applicationStatus The applicationStatus to set.
	 */
	public void setApplicationStatus(String applicationStatus) {
		this.applicationStatus = applicationStatus;
	}


	/**
	 * Only the id, full name and value are printed, one per line, so logging an instance never
	 * reaches the patient or attribute rows.
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(this.getClass().getName() + "\n");
		sb.append("ID ==> " + id + "\n");
		sb.append("NAME ==> " + fullName + "\n");
		sb.append("VALUE ==> " + shortValue + "\n");

		return sb.toString();
	}

	public Long getId()
	{
		return id;
	}

	public void setId(Long id)
	{
		this.id = id;
	}

	public String getFullName()
	{
		return fullName;
	}

	public void setFullName(String fullName)
	{
		this.fullName = fullName;
	}

	public String getShortValue()
	{
		return shortValue;
	}

	public void setShortValue(String shortValue)
	{
		this.shortValue = shortValue;
	}

	public Date getModifiedDateTime()
	{
		return modifiedDateTime;
	}

	public void setModifiedDateTime(Date modifiedDateTime)
	{
		this.modifiedDateTime = modifiedDateTime;
	}
	public PatientImpl getPatient()
	{
		return patient;
	}

	public void setPatient(PatientImpl patient)
	{
		this.patient = patient;
	}

	public AttributeImpl getAttribute()
	{
		return attribute;
	}

	public void setAttribute(AttributeImpl attribute)
	{
		this.attribute = attribute;
	}

}
