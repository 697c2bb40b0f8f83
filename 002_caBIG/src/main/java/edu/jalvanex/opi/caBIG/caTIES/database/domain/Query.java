/*
 * Declares a query record holding a name and description, the query text as both sqlText and
 * xmlText strings, start and end dates, and a single DistributionProtocolAssignment. That
 * assignment type declares a Query collection on its side.
 */
package edu.jalvanex.opi.caBIG.caTIES.database.domain;

import java.util.Date;

/**
Interface: edu.jalvanex.opi.caBIG.caTIES.database.domain.Query
*/
public interface Query
{    
    Long getId();
    void setId(Long id);    
    Long getVersion();
    void setVersion(Long version);    
    String getUuid();
    void setUuid(String uuid);    
    String getName();
    void setName(String name);    
    String getDescription();
    void setDescription(String description);    
    String getSqlText();
    void setSqlText(String sqlText);    
    String getXmlText();
    void setXmlText(String xmlText);    
    Date getStartDate();
    void setStartDate(Date startDate);    
    Date getEndDate();
    void setEndDate(Date endDate);    
    DistributionProtocolAssignment getDistributionProtocolAssignment();
    void setDistributionProtocolAssignment(DistributionProtocolAssignment distributionProtocolAssignment);    
}
