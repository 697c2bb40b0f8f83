/*
 * Declares a specimen with a part number and a conceptCodeSet string. It links singly to a
 * PathologyReport, an AcquisitionProcedure, a ReportSection used as gross description, and another
 * Specimen. It also holds raw collections of ConceptReferent, Specimen, Topology and Diagnosis
 * objects, each with a typed add method.
 */
package edu.jalvanex.opi.caBIG.caTIES.database.domain;

import java.util.Collection;

/**
Interface: edu.jalvanex.opi.caBIG.caTIES.database.domain.Specimen
*/
public interface Specimen
{    
    Long getId();
    void setId(Long id);    
    Long getVersion();
    void setVersion(Long version);    
    String getUuid();
    void setUuid(String uuid);    
    Integer getPartNumber();
    void setPartNumber(Integer partNumber);    
    String getConceptCodeSet();
    void setConceptCodeSet(String conceptCodeSet);    
	Collection getConceptReferentCollection();
	void setConceptReferentCollection(Collection conceptReferentCollection) ;
	void addConceptReferent(ConceptReferent conceptReferent) ;
    ReportSection getGrossDescription();
    void setGrossDescription(ReportSection grossDescription);    
	/**
	 * A Specimen collection together with the single Specimen link lets specimens nest, so a walk
	 * over them recurses over this same type.
	 */
	Collection getSpecimenCollection();
	void setSpecimenCollection(Collection specimenCollection) ;
	void addSpecimen(Specimen specimen) ;
    AcquisitionProcedure getAcquisitionProcedure();
    void setAcquisitionProcedure(AcquisitionProcedure acquisitionProcedure);    
    PathologyReport getPathologyReport();
    void setPathologyReport(PathologyReport pathologyReport);    
    Specimen getSpecimen();
    void setSpecimen(Specimen specimen);    
	Collection getTopologyCollection();
	void setTopologyCollection(Collection topologyCollection) ;
	void addTopology(Topology topology) ;
	Collection getDiagnosisCollection();
	void setDiagnosisCollection(Collection diagnosisCollection) ;
	void addDiagnosis(Diagnosis diagnosis) ;
}
