/*
 * Records one run of an application, with start and end times and the pathology report it
 * concerns. ApplicationImpl.addExecution calls setApplication to link a run back to its
 * application; setting either reference here does nothing to the other object.
 */
package edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl;

import edu.jalvanex.opi.caBIG.caTIES.database.domain.Application;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.Execution;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.PathologyReport;

import java.io.Serializable;
import java.util.Date;

/**
 * One run of an application.
 * 
 * @see Execution
 */
public class ExecutionImpl implements Serializable, Execution {

    private static final long serialVersionUID = 1234567890L;

    protected Long id;
    protected Long version;
    protected String uuid;
    /**
     * Setters accept any Date, including null, without comparing end to start, and keep the
     * caller's Date reference rather than a copy.
     */
    protected Date startTime;
    protected Date endTime;
    protected Application application;
    protected PathologyReport pathologyReport;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getVersion() {
        return version;
    }

    public void setVersion(Long version) {
        this.version = version;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Application getApplication() {
        return application;
    }

    /**
     * Replacing the application here leaves the run in the old application's execution set; to
     * link both sides use ApplicationImpl.addExecution.
     */
    public void setApplication(Application application) {
        this.application = application;
    }

    public PathologyReport getPathologyReport() {
        return pathologyReport;
    }

    public void setPathologyReport(PathologyReport pathologyReport) {
        this.pathologyReport = pathologyReport;
    }
}
