/*
 * Represents a program and the set of its runs, implementing the Application interface as a
 * serializable bean. addExecution places a run in the set and points the run back at this
 * application, keeping both directions in step.
 */
package edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl;

import edu.jalvanex.opi.caBIG.caTIES.database.domain.Application;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.Execution;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;

/**
 * A program that records its runs as executions.
 * 
 * @see Application
 */
public class ApplicationImpl implements Serializable, Application {

    private static final long serialVersionUID = 1234567890L;

    protected Long id;
    protected Long version;
    protected String uuid;
    protected String revision;
    protected String name;
    /**
     * Raw, untyped collection that starts as an empty HashSet; setExecutionCollection swaps in
     * whatever is passed, including null.
     */
    protected Collection executionCollection = new HashSet();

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

    public String getRevision() {
        return revision;
    }

    public void setRevision(String revision) {
        this.revision = revision;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Collection getExecutionCollection() {
        return executionCollection;
    }

    public void setExecutionCollection(Collection executionCollection) {
        this.executionCollection = executionCollection;
    }

    public void addExecution(Execution execution) {
        this.executionCollection.add(execution);
        // Runs even when the set already held the execution, so the back-reference always ends up
        // at this application.
        execution.setApplication(this);
    }
}
