/*
 * One run of an Application on a PathologyReport, with its start and end times and the usual id,
 * version and uuid. PathologyReport holds these runs in its execution collection.
 */
package edu.jalvanex.opi.caBIG.caTIES.database.domain;

import java.util.Date;

/**
Interface: edu.jalvanex.opi.caBIG.caTIES.database.domain.Execution
*/
public interface Execution
{    
    Long getId();
    void setId(Long id);    
    Long getVersion();
    void setVersion(Long version);    
    String getUuid();
    void setUuid(String uuid);    
    Date getStartTime();
    void setStartTime(Date startTime);    
    Date getEndTime();
    void setEndTime(Date endTime);    
    Application getApplication();
    void setApplication(Application application);    
    PathologyReport getPathologyReport();
    void setPathologyReport(PathologyReport pathologyReport);    
}
