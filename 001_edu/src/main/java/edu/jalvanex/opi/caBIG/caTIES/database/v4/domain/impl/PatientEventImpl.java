/*
 * Records one dated event tying a patient id to a pathology report uuid, as a node in a doubly
 * linked chain through predecessor and successor. The link setters are independent, so putting a
 * node into a chain takes separate calls on the node and on both neighbours, and nothing here
 * checks that the links agree. Equality and hash rest on the uuid alone.
 */
package edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl;

import edu.jalvanex.opi.caBIG.caTIES.database.domain.PatientEvent;

import java.util.Date;

public class PatientEventImpl
		implements PatientEvent
{
	private Long         id;
	private String       uuid;
	private Long         version;
	private Long         indexedSequenceNumber;
	/**
	 * Patient is held by numeric id while the report is held by its uuid string, so the two
	 * references use different kinds of key.
	 */
	private Long         patientId;
	private String       pathologyReportUuid;
	private Date         collectionDateTime;
	/**
	 * setPredecessor does not touch the other node's successor field, nor setSuccessor its
	 * predecessor; callers set both sides to keep the chain walkable in both directions.
	 */
	private PatientEvent predecessor;
	private PatientEvent successor;

	public Long getId()
	{
		return id;
	}

	public String getUuid()
	{
		return uuid;
	}

	public Long getVersion()
	{
		return version;
	}

	public Long getIndexedSequenceNumber()
	{
		return indexedSequenceNumber;
	}

	public Long getPatientId()
	{
		return patientId;
	}

	public String getPathologyReportUuid()
	{
		return pathologyReportUuid;
	}

	public Date getCollectionDateTime()
	{
		return collectionDateTime;
	}

	public PatientEvent getPredecessor()
	{
		return predecessor;
	}

	public PatientEvent getSuccessor()
	{
		return successor;
	}

	public void setId(Long id)
	{
		this.id = id;
	}

	public void setUuid(String uuid)
	{
		this.uuid = uuid;
	}

	public void setVersion(Long version)
	{
		this.version = version;
	}

	public void setIndexedSequenceNumber(Long indexedSequenceNumber)
	{
		this.indexedSequenceNumber = indexedSequenceNumber;
	}

	public void setPatientId(Long patientId)
	{
		this.patientId = patientId;
	}

	public void setPathologyReportUuid(String pathologyReportUuid)
	{
		this.pathologyReportUuid = pathologyReportUuid;
	}

	public void setCollectionDateTime(Date collectionDateTime)
	{
		this.collectionDateTime = collectionDateTime;
	}

	public void setPredecessor(PatientEvent predecessor)
	{
		this.predecessor = predecessor;
	}

	public void setSuccessor(PatientEvent successor)
	{
		this.successor = successor;
	}

	public boolean equals( Object obj )
	{
		boolean eq = false;
		if ( obj instanceof PatientEvent )
		{
			PatientEvent c    = (PatientEvent) obj;
			String  thisUUID = this.getUuid();
			// Events match only on a non-null uuid equal to the other's getUuid; id, dates and
			// links play no part, and a null argument fails instanceof.
			if ( uuid != null && thisUUID.equals( c.getUuid() ) )
			{
				eq = true;
			}
		}
		return eq;

	}

	public int hashCode()
	{
		// Hash is 0 for a null uuid and the uuid string's hash otherwise, so it agrees with
		// equals.
		int h = 0;
		if ( this.getUuid() != null )
		{
			h += this.getUuid().hashCode();
		}
		return h;
	}

	public String toString()
	{
		// The dump leaves out version and both links, so printing a node never walks the chain.
		StringBuffer sb = new StringBuffer();
		sb.append( getClass().getName() + "\n" );
		sb.append( "ID ==> " + id + "\n" );
		sb.append( "UUID ==> " + uuid + "\n" );
		sb.append( "INDEXED_SEQUENCE_NUMBER ==> " + indexedSequenceNumber + "\n" );
		sb.append( "PATIENT_UUID ==> " + patientId + "\n" );
		sb.append( "PATH_REPORT_UUID ==> " + pathologyReportUuid + "\n" );

		sb.append( "COLLECTION_DATE_TIME ==> " + collectionDateTime + "\n" );

		return sb.toString();
	}

}
