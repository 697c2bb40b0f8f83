/*
 * Declares a record pairing a Concept with a document fragment and its start and end offsets,
 * along with modifier and negation flags. It also has single links to Patient, PathologyReport,
 * ConceptClassification, Specimen, Topology, Diagnosis and AcquisitionProcedure. Concept,
 * ConceptClassification, Specimen, Topology, Diagnosis and AcquisitionProcedure each declare a
 * ConceptReferent collection, so these getters are the reverse side of those collections.
 */
package edu.jalvanex.opi.caBIG.caTIES.database.domain;

/**
Interface: edu.jalvanex.opi.caBIG.caTIES.database.domain.ConceptReferent
*/
public interface ConceptReferent
{    
    Long getId();
    void setId(Long id);    
    Long getVersion();
    void setVersion(Long version);    
    String getUuid();
    void setUuid(String uuid);    
    String getDocumentFragment();
    void setDocumentFragment(String documentFragment);    
    Long getStartOffset();
    void setStartOffset(Long startOffset);    
    Long getEndOffset();
    void setEndOffset(Long endOffset);    
    /**
     * Boolean wrappers can be null, so unboxing the result into a boolean throws
     * NullPointerException when the getter returns null.
     */
    Boolean getIsModifier();
    void setIsModifier(Boolean isModifier);    
    Boolean getIsNegated();
    void setIsNegated(Boolean isNegated);    
    Patient getPatient();
    void setPatient(Patient patient);    
    ConceptClassification getConceptClassification();
    void setConceptClassification(ConceptClassification conceptClassification);    
    PathologyReport getPathologyReport();
    void setPathologyReport(PathologyReport pathologyReport);    
    Concept getConcept();
    void setConcept(Concept concept);    
    Specimen getSpecimen();
    void setSpecimen(Specimen specimen);    
    Topology getTopology();
    void setTopology(Topology topology);    
    Diagnosis getDiagnosis();
    void setDiagnosis(Diagnosis diagnosis);    
    AcquisitionProcedure getAcquisitionProcedure();
    void setAcquisitionProcedure(AcquisitionProcedure acquisitionProcedure);    
}
