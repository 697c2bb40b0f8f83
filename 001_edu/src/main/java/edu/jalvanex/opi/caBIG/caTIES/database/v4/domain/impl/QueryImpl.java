/*
 * Carries a saved query: name, description, its text in SQL and XML form, a date range and one
 * link to a distribution protocol assignment. Fields are plain storage with no validation, so
 * nothing here orders the dates or keeps the two texts in step. Equality and hash rest on the uuid
 * alone, by the same scheme as the other domain beans in this package.
 */
package edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl;

import edu.jalvanex.opi.caBIG.caTIES.database.domain.DistributionProtocolAssignment;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.Query;

import java.io.Serializable;
import java.util.Date;

/**
 * Holds a query with its SQL and XML text.
 *
 * @see Query
 */
public class QueryImpl
    implements Serializable, Query
{
    /**
     * Fixed stream version id, the same number PathologyReportImpl uses; changing it stops
     * previously serialized queries from being read back.
     */
    private static final long serialVersionUID = 1234567890L;

    /**
     * Numeric key outside equals and hashCode; two queries with different ids but one uuid compare
     * equal.
     */
    protected Long id;
    protected Long version;
    protected String uuid;
    protected String name;
    protected String description;
    /**
     * The query held in two forms side by side; neither setter rebuilds the other, so updating one
     * leaves the other as it was.
     */
    protected String sqlText;
    protected String xmlText;
    /**
     * Range bounds stored as given; a null bound or a startDate later than endDate is accepted.
     */
    protected Date startDate;
    protected Date endDate;


    public Long getId()
    {
        return this.id;
    }

    public void setId( Long id )
    {
        this.id = id;
    }

    public Long getVersion()
    {
        return this.version;
    }

    public void setVersion( Long version )
    {
        this.version = version;
    }

    public String getUuid()
    {
        return this.uuid;
    }

    public void setUuid( String uuid )
    {
        this.uuid = uuid;
    }


    public String getName()
    {
        return name;
    }

    public void setName( String name )
    {
        this.name = name;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription( String description )
    {
        this.description = description;
    }

    public String getSqlText()
    {
        return sqlText;
    }

    public void setSqlText( String sqlText )
    {
        this.sqlText = sqlText;
    }


    public String getXmlText()
    {
        return xmlText;
    }

    public void setXmlText( String xmlText )
    {
        this.xmlText = xmlText;
    }

    public Date getStartDate()
    {
        return startDate;
    }

    public void setStartDate( Date startDate )
    {
        this.startDate = startDate;
    }

    public Date getEndDate()
    {
        return endDate;
    }

    public void setEndDate( Date endDate )
    {
        this.endDate = endDate;
    }

    //---------------------------------------------------------------------------
    // associations


    private DistributionProtocolAssignment distributionProtocolAssignment;

    /*!
     * Get the distributionProtocolAssignment
     *
     * @return the distributionProtocolAssignment.
     */
    public DistributionProtocolAssignment getDistributionProtocolAssignment()
    {
        return distributionProtocolAssignment;
    }

    /*!
     * Set the distributionProtocolAssignment
     *
     * @param distributionProtocolAssignment the DistributionProtocolAssignment.
     */
    public void setDistributionProtocolAssignment( DistributionProtocolAssignment distributionProtocolAssignment )
    {
        // One-sided link: unlike the add methods of PathologyReportImpl, this sets no
        // back-reference on the assignment.
        this.distributionProtocolAssignment = distributionProtocolAssignment;
    }





    //---------------------------------------------------------------------------


    public boolean equals( Object obj )
    {

        boolean eq = false;
        // No identity shortcut here; the result comes only from comparing a non-null uuid with the
        // other Query's getUuid, and any non-Query argument, including null, gives false.
        if ( obj instanceof Query )
        {
            Query c = ( Query ) obj;
            String thisUUID = this.getUuid();
            if ( this.uuid != null && thisUUID.equals( c.getUuid() ) )
            {
                eq = true;
            }
        }
        return eq;
    }

    public int hashCode()
    {
        // Hash is 0 for a null uuid and the uuid string's hash otherwise, matching the uuid-only
        // equality above.
        int h = 0;
        if ( this.getUuid() != null )
        {
            h += this.getUuid().hashCode();
        }
        return h;
    }


    public String toString()
    {

        // Both query texts are printed in full with no truncation, so a long SQL or XML body gives
        // a long dump; version and the assignment link are left out.
        StringBuffer sb = new StringBuffer();
        sb.append( getClass().getName() + "\n" );
        sb.append( "ID ==> " + id + "\n" );
        sb.append( "UUID ==> " + uuid + "\n" );
        sb.append( "NAME ==> " + name + "\n" );
        sb.append( "DESCRIPTION ==> " + description + "\n" );
        sb.append( "SQL_TEXT ==> " + sqlText + "\n" );
        sb.append( "XML_TEXT ==> " + xmlText + "\n" );
        sb.append( "START_DATE ==> " + startDate + "\n" );
        sb.append( "END_DATE ==> " + endDate + "\n" );


        return sb.toString();
    }

}
