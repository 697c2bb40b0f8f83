/*
 * Holds a named list by its two end events, first and last; events between them are reached
 * through each event's own links rather than stored here. Setting first or last does not change
 * any event, so callers keep the ends and the chain in step. Equality and hash rest on the uuid
 * alone.
 */
package edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl;

import edu.jalvanex.opi.caBIG.caTIES.database.domain.PatientEvent;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.PatientList;

public class PatientListImpl
		implements PatientList
{
	private Long        id;
	private String      uuid;
	private Long        version;
	private String      name;
	private PatientEvent first;
	private PatientEvent last;

	public PatientEvent getLast()
	{
		return last;
	}

	public Long getId()
	{
		return this.id;
	}

	public String getName()
	{
		return this.name;
	}

	public PatientEvent getFirst()
	{
		return first;
	}

	public String getUuid()
	{
		return uuid;
	}

	public Long getVersion()
	{
		return version;
	}

	public void setLast(PatientEvent last)
	{
		this.last = last;
	}

	public void setId(Long id)
	{
		this.id = id;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setFirst(PatientEvent first)
	{
		this.first = first;
	}

	public void setUuid(String uuid)
	{
		this.uuid = uuid;
	}

	public void setVersion(Long version)
	{
		this.version = version;
	}

	public boolean equals( Object obj )
	{
		boolean eq = false;
		if ( obj instanceof PatientList )
		{
			PatientList c    = (PatientList) obj;
			String  thisUUID = this.getUuid();
			// Lists match only on a non-null uuid equal to the other's; name and end events are
			// ignored.
			if ( uuid != null && thisUUID.equals( c.getUuid() ) )
			{
				eq = true;
			}
		}
		return eq;
	}

	public int hashCode()
	{
		int h = 0;
		if ( this.getUuid() != null )
		{
			h += this.getUuid().hashCode();
		}
		return h;
	}

	public String toString()
	{
		// Prints id, uuid and name only; version and the end events are left out.
		StringBuffer sb = new StringBuffer();
		sb.append( getClass().getName() + "\n" );
		sb.append( "ID ==> " + id + "\n" );
		sb.append( "UUID ==> " + uuid + "\n" );
		sb.append( "NAME ==> " + name + "\n" );

		return sb.toString();
	}


}
