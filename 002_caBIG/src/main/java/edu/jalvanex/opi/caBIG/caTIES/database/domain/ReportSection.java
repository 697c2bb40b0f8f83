/*
 * Declares a named section of a PathologyReport: a document fragment with start and end offsets, a
 * conceptCodeSet string, and a raw collection of Topology objects. Specimen refers to a
 * ReportSection through getGrossDescription.
 */
package edu.jalvanex.opi.caBIG.caTIES.database.domain;

import java.util.Collection;

/**
Interface: edu.jalvanex.opi.caBIG.caTIES.database.domain.ReportSection
*/
public interface ReportSection
{    
    Long getId();
    void setId(Long id);    
    Long getVersion();
    void setVersion(Long version);    
    String getUuid();
    void setUuid(String uuid);    
    String getName();
    void setName(String name);    
    String getDocumentFragment();
    void setDocumentFragment(String documentFragment);    
    /**
     * Offsets are Long wrappers and may be null, so arithmetic on them needs a null check before
     * unboxing.
     */
    Long getStartOffset();
    void setStartOffset(Long startOffset);    
    Long getEndOffset();
    void setEndOffset(Long endOffset);    
    String getConceptCodeSet();
    void setConceptCodeSet(String conceptCodeSet);    
    PathologyReport getPathologyReport();
    void setPathologyReport(PathologyReport pathologyReport);    
	Collection getTopologyCollection();
	void setTopologyCollection(Collection topologyCollection) ;
	void addTopology(Topology topology) ;
}
