/*
 * Holds one section of a pathology report as a serializable bean: name, text fragment, offsets, a
 * concept code set string, the owning report, its section type and a set of topologies. Getters
 * and setters store values unchanged, and addTopology only appends to the topology set. Unlike the
 * add methods of IdentifiedPathologyReportImpl and OrderSetImpl, addTopology sets no
 * back-reference, and setPathologyReport likewise sets only this side of the report link.
 */
package edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl;

import edu.jalvanex.opi.caBIG.caTIES.database.domain.PathologyReport;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.ReportSection;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.Topology;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;

/**
 * A section of a pathology report.
 * 
 * @see ReportSection
 */
public class ReportSectionImpl implements Serializable, ReportSection {

    private static final long serialVersionUID = 1234567890L;

    protected Long id;
    protected Long version;
    protected String uuid;
    protected String name;
    protected String documentFragment;
    /**
     * Nullable Longs kept as given, with no check that start precedes end.
     */
    protected Long startOffset;
    protected Long endOffset;
    /**
     * One String rather than a collection; nothing here parses or validates its contents.
     */
    protected String conceptCodeSet;
    protected PathologyReport pathologyReport;
    protected SectionTypeImpl sectionType;
    /**
     * Starts as an empty HashSet, so adding an equal topology twice keeps one copy. If the setter
     * replaces it with null, addTopology throws NullPointerException.
     */
    protected Collection topologyCollection = new HashSet();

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDocumentFragment() {
        return documentFragment;
    }

    public void setDocumentFragment(String documentFragment) {
        this.documentFragment = documentFragment;
    }

    public Long getStartOffset() {
        return startOffset;
    }

    public void setStartOffset(Long startOffset) {
        this.startOffset = startOffset;
    }

    public Long getEndOffset() {
        return endOffset;
    }

    public void setEndOffset(Long endOffset) {
        this.endOffset = endOffset;
    }

    public String getConceptCodeSet() {
        return conceptCodeSet;
    }

    public void setConceptCodeSet(String conceptCodeSet) {
        this.conceptCodeSet = conceptCodeSet;
    }

    public PathologyReport getPathologyReport() {
        return pathologyReport;
    }

    public void setPathologyReport(PathologyReport pathologyReport) {
        this.pathologyReport = pathologyReport;
    }

    public SectionTypeImpl getSectionType() {
        return sectionType;
    }

    public void setSectionType(SectionTypeImpl sectionType) {
        this.sectionType = sectionType;
    }

    /**
     * Returns the live set, not a copy, so changes made through it alter this section directly.
     */
    public Collection getTopologyCollection() {
        return topologyCollection;
    }

    public void setTopologyCollection(Collection topologyCollection) {
        this.topologyCollection = topologyCollection;
    }

    public void addTopology(Topology topology) {
        this.topologyCollection.add(topology);
    }
}
