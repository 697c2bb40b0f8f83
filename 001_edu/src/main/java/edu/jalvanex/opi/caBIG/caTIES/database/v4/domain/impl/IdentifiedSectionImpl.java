/*
 * Holds one section of an identified report as a serializable bean: its name, text fragment, start
 * and end offsets, owning report and section type. Getters and setters only store values. The
 * report link is set on both sides by IdentifiedPathologyReportImpl.addIdentifiedSection, whereas
 * calling setIdentifiedPathologyReport directly does not add this section to that report's
 * collection.
 */
package edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl;

import edu.jalvanex.opi.caBIG.caTIES.database.domain.IdentifiedPathologyReport;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.IdentifiedSection;

import java.io.Serializable;

/**
 * A section of an identified pathology report.
 * 
 * @see IdentifiedSection
 */
public class IdentifiedSectionImpl implements Serializable, IdentifiedSection {

    private static final long serialVersionUID = 1234567890L;

    protected Long id;
    protected Long version;
    protected String uuid;
    protected String name;
    protected String documentFragment;
    /**
     * Nullable Longs kept as given. Nothing here checks that start is at most end or that the span
     * matches documentFragment's length, so start 10 with end 4 is accepted.
     */
    protected Long startOffset;
    protected Long endOffset;
    protected IdentifiedPathologyReport identifiedPathologyReport;
    /**
     * Typed to the concrete SectionTypeImpl, which implements no domain interface, so callers must
     * pass that class itself or a subclass.
     */
    protected SectionTypeImpl sectionType;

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

    public IdentifiedPathologyReport getIdentifiedPathologyReport() {
        return identifiedPathologyReport;
    }

    public void setIdentifiedPathologyReport(IdentifiedPathologyReport identifiedPathologyReport) {
        this.identifiedPathologyReport = identifiedPathologyReport;
    }

    public SectionTypeImpl getSectionType() {
        return sectionType;
    }

    public void setSectionType(SectionTypeImpl sectionType) {
        this.sectionType = sectionType;
    }
}
