/*
 * A tag entry that belongs to one PathologyReport. That report lists it in its report tag referent
 * collection.
 */
package edu.jalvanex.opi.caBIG.caTIES.database.domain;

/**
Interface: edu.jalvanex.opi.caBIG.caTIES.database.domain.ReportTagReferent
*/
public interface ReportTagReferent
{    
    Long getId();
    void setId(Long id);    
    Long getVersion();
    void setVersion(Long version);    
    String getUuid();
    void setUuid(String uuid);    
    PathologyReport getPathologyReport();
    void setPathologyReport(PathologyReport pathologyReport);    
}
