/*
 * A named piece of an IdentifiedPathologyReport: its document fragment, its start and end offsets,
 * and a link back to the report that holds it.
 */
package edu.jalvanex.opi.caBIG.caTIES.database.domain;

/**
Interface: edu.jalvanex.opi.caBIG.caTIES.database.domain.IdentifiedSection
*/
public interface IdentifiedSection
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
     * The offsets are boxed Longs, so they can be null. Unboxing an unset offset throws
     * NullPointerException.
     */
    Long getStartOffset();
    void setStartOffset(Long startOffset);    
    Long getEndOffset();
    void setEndOffset(Long endOffset);    
    IdentifiedPathologyReport getIdentifiedPathologyReport();
    void setIdentifiedPathologyReport(IdentifiedPathologyReport identifiedPathologyReport);    
}
