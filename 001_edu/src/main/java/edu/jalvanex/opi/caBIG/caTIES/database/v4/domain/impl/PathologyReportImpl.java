/*
 * Carries one pathology report as a mutable bean: fields for identity, collection timing, patient
 * age, the report body in text, XML and binary-string form, concept code sets and review flags,
 * plus links to a patient, an organization and six kept child collections. Each add method puts
 * the child into its HashSet and then points the child back at this report, so both sides stay
 * linked only when children go through those methods rather than through the raw collection
 * getters. Equality and hash rest on the uuid alone, and deletion is marked in-band by a negative
 * version. Apart from the synoptic setter, setters store what they are given without checks.
 */
package edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl;

import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_FormatUtils;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.ConceptReferent;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.Execution;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.OrderItem;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.Organization;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.PathologyReport;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.Patient;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.ReportSection;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.ReportTagReferent;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.Specimen;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;

/**
 * Holds a pathology report and its associations.
 *
 * @see PathologyReport
 */
public class PathologyReportImpl
    implements Serializable, PathologyReport
{
    /**
     * Fixed stream version id; changing it makes previously serialized reports fail to deserialize
     * with InvalidClassException.
     */
    private static final long serialVersionUID = 1234567890L;

    /**
     * Named application status values; setApplicationStatus does not compare against them, so any
     * string, including null, is stored as given.
     */
    public static final String APPLICATION_STATUS_CODING = "CODING";
    public static final String APPLICATION_STATUS_SEQUENCING = "SEQUENCING";
    public static final String APPLICATION_STATUS_INDEXING = "INDEXING";
    public static final String APPLICATION_STATUS_IDLING = "IDLING";

    /**
     * Numeric key that takes no part in equals or hashCode, so two instances with different ids
     * but the same uuid compare equal.
     */
    protected Long id;
    /**
     * Version counter that also carries the deletion marker: flagAsDeleted writes -1 and isDeleted
     * reads negatives as deleted, so a live report's version has to stay zero or above.
     */
    protected Long version;
    /**
     * Sole input to equals and hashCode; set it before the report goes into a hash-based
     * collection, because changing it afterwards changes the hash the collection filed it under.
     */
    protected String uuid;
    /**
     * May hold the literal text "null" as well as a real null; getOriginalId maps both to null.
     */
    protected String originalId;
    protected Date collectionDateTime;
    /**
     * Kept apart from collectionDateTime; neither setter updates the other, so a date in one year
     * can sit beside a different collectionYear.
     */
    protected Integer collectionYear;
    protected Integer patientAgeAtCollection;
    protected String patientAgeAtCollectionMvr;
    /**
     * Three independent renderings of the report body; no setter derives one from another.
     */
    protected String documentText;
    protected String documentXml;
    protected String documentBinary;
    protected String conceptCodeSet;
    protected String classifiedConceptCodeSet;
    /**
     * Boolean wrappers are three-state: null is distinct from FALSE, so callers unboxing them to
     * boolean must handle null first.
     */
    protected Boolean isFlaggedForReview;
    protected Boolean isTissueAvailable;
    protected Boolean isQuarantined;
    protected String reviewComment;
    protected String honestBrokerComment;

    public Long getId()
    {
        return this.id;
    }

    public void setId( Long id )
    {
        this.id = id;
    }

    public Long getVersion()
    {
        return this.version;
    }

    public void setVersion( Long version )
    {
        this.version = version;
    }

    public String getUuid()
    {
        return this.uuid;
    }

    public void setUuid( String uuid )
    {
        this.uuid = uuid;
    }

    public String getOriginalId()
    {
        // Treats the four-character text "null" like a real null: a stored "null" returns null
        // here and a stored "A12" returns "A12", while toString prints the raw field either way.
        if ( null == originalId || originalId.equals( "null" ) )
        {
            return null;
        }
        return originalId;
    }

    public void setOriginalId( String originalId )
    {
        this.originalId = originalId;
    }

    public Date getCollectionDateTime()
    {
        return this.collectionDateTime;
    }

    public Integer getCollectionYear()
    {
        return collectionYear;
    }

    public void setCollectionYear( Integer collectionYear )
    {
        this.collectionYear = collectionYear;
    }

    public void setCollectionDateTime( Date collectionDateTime )
    {
        this.collectionDateTime = collectionDateTime;
    }   

    public Integer getPatientAgeAtCollection()
    {
        return this.patientAgeAtCollection;
    }

    public void setPatientAgeAtCollection( Integer patientAgeAtCollection )
    {
        this.patientAgeAtCollection = patientAgeAtCollection;
    }

    public String getPatientAgeAtCollectionMvr()
    {
        return this.patientAgeAtCollectionMvr;
    }

    public void setPatientAgeAtCollectionMvr( String patientAgeAtCollectionMvr )
    {
        this.patientAgeAtCollectionMvr = patientAgeAtCollectionMvr;
    }

    public String getDocumentText()
    {
        return ( this.documentText );
    }

    public void setDocumentText( String documentText )
    {
        this.documentText = documentText;
    }

    public String getDocumentXml()
    {
        return ( this.documentXml );
    }

    public void setDocumentXml( String documentXml )
    {
        this.documentXml = documentXml;
    }

    public String getDocumentBinary()
    {
        return ( this.documentBinary );
    }


    public void setDocumentBinary( String documentBinary )
    {
        this.documentBinary = documentBinary;
    }

    public String getConceptCodeSet()
    {
        return ( this.conceptCodeSet );
    }


    public void setConceptCodeSet( String conceptCodeSet )
    {
        this.conceptCodeSet = conceptCodeSet;
    }


    public String getClassifiedConceptCodeSet()
    {
        return ( this.classifiedConceptCodeSet );
    }

    public void setClassifiedConceptCodeSet( String classifiedConceptCodeSet )
    {
        this.classifiedConceptCodeSet = classifiedConceptCodeSet;
    }

    public Boolean getIsFlaggedForReview()
    {
        return isFlaggedForReview;
    }

    public void setIsFlaggedForReview( Boolean isFlaggedForReview )
    {
        this.isFlaggedForReview = isFlaggedForReview;
    }

    public Boolean getIsTissueAvailable()
    {
        return isTissueAvailable;
    }

    public void setIsTissueAvailable( Boolean isTissueAvailable )
    {
        this.isTissueAvailable = isTissueAvailable;
    }

    public Boolean getIsQuarantined()
    {
        return isQuarantined;
    }

    public void setIsQuarantined( Boolean isQuarantined )
    {
        this.isQuarantined = isQuarantined;
    }

    public String getReviewComment()
    {
        return reviewComment;
    }

    public void setReviewComment( String reviewComment )
    {
        this.reviewComment = reviewComment;
    }

    public String getHonestBrokerComment()
    {
        return honestBrokerComment;
    }

    public void setHonestBrokerComment( String honestBrokerComment )
    {

        this.honestBrokerComment = honestBrokerComment;
    }

    //---------------------------------------------------------------------------
    // associations


    private Patient patient;

    /*!
     * Get the patient
     *
     * @return the patient of the pathology report.
     */
    public Patient getPatient()
    {
        return patient;
    }

    /*!
     * Set the patient.
     *
     * @param patient the patient.
     */
    public void setPatient( Patient patient )
    {
        this.patient = patient;
    }


    /**
     * Each child set starts empty rather than null so add methods work on a fresh report; a setter
     * handed null would make the next add call throw NullPointerException.
     */
    private Collection conceptReferentCollection = new HashSet();

    public Collection getConceptReferentCollection()
    {
        // Returns the live set, not a copy; adding to it directly skips the back-reference that
        // addConceptReferent sets.
        return this.conceptReferentCollection;
    }

    /**
     * Sets the conceptReferentCollection
     */
    public void setConceptReferentCollection( Collection conceptReferentCollection )
    {
        // Stores the given collection itself; later add calls write into it, so it must be
        // mutable.
        this.conceptReferentCollection = conceptReferentCollection;
    }

    public void addConceptReferent( ConceptReferent conceptReferent )
    {
        // Insertion comes before the back-reference; the HashSet judges duplicates by the child's
        // own equals and hashCode, so an equal child already present is not stored twice, yet the
        // argument still gets pointed at this report.
        this.conceptReferentCollection.add( conceptReferent );
        // The argument must be non-null because this call dereferences it.
        conceptReferent.setPathologyReport( this );

    }

    //---------------------------------------------------------------------------

    private Collection executionCollection = new HashSet();

    public Collection getExecutionCollection()
    {
        // Live set, as with the concept referents; direct edits bypass addExecution's
        // back-reference.
        return this.executionCollection ;
    }

    /**
     * Sets the executionCollection
     */
    public void setExecutionCollection( Collection executionCollection )
    {
        this.executionCollection   = executionCollection;
    }

    public void addExecution( Execution execution)
    {

        // Same add-then-link order as addConceptReferent, with a non-null execution required for
        // the back-reference call.
        this.executionCollection.add( execution);
        execution.setPathologyReport( this );
    }


    //---------------------------------------------------------------------------


    private Collection specimenCollection = new HashSet();

    public Collection getSpecimenCollection()
    {
        return this.specimenCollection ;
    }

    /**
     * Sets the specimenCollection
     */
    public void setSpecimenCollection( Collection specimenCollection )
    {
        this.specimenCollection  = specimenCollection;
    }

    public void addSpecimen( Specimen specimen)
    {

        // Adds to the set, then links the specimen back; a specimen moved here from another report
        // stays in that report's set, since nothing removes it there.
        this.specimenCollection.add( specimen);
        specimen.setPathologyReport( this );
    }


    //---------------------------------------------------------------------------

    private Collection orderItemCollection = new HashSet();

    public Collection getOrderItemCollection()
    {
        return this.orderItemCollection ;
    }

    /**
     * Sets the orderItemCollection
     */
    public void setOrderItemCollection( Collection orderItemCollection )
    {
        this.orderItemCollection = orderItemCollection;
    }

    public void addOrderItem( OrderItem orderItem)
    {

        // Same add-then-link pattern as the other add methods; the order item must be non-null.
        this.orderItemCollection.add( orderItem);
        orderItem.setPathologyReport( this );
    }




    //---------------------------------------------------------------------------


    private Collection sectionCollection = new HashSet();

    public Collection getSectionCollection()
    {
        return this.sectionCollection ;
    }

    /**
     * Sets the sectionCollection
     */
    public void setSectionCollection(Collection sectionCollection)
    {
        this.sectionCollection = sectionCollection;
    }

    public void addSection( ReportSection section)
    {
        // Sections are the one child kind with a matching remove method below that undoes this
        // link.
        this.sectionCollection.add( section);
        section.setPathologyReport( this );
    }

    public void removeSection( ReportSection section)
    {
        // Unlinks both ways; the section's report link is cleared even if the section was not in
        // this set.
        this.sectionCollection.remove(section);
        section.setPathologyReport(null);
    }

    //---------------------------------------------------------------------------

    private Organization organization;

    /*!
     * Get the Organization
     *
     * @return the organization of the pathology report.
     */
    public Organization getOrganization()
    {
        return organization;
    }

    /*!
     * Set the organization.
     *
     * @param organization the organization.
     */
    public void setOrganization( Organization organization )
    {
        this.organization = organization;
    }


    //---------------------------------------------------------------------------

    public void flagAsDeleted()
    {
        // Overwrites the real version with -1, so the previous counter value is lost; isDeleted
        // then reports true.
        this.setVersion( new Long( -1 ) );
    }

    public boolean isDeleted()
    {
        // A null version counts as not deleted; the comparison uses intValue, so versions such as
        // -1 or -5 count as deleted while 0 and 3 do not.
        if (this.getVersion() != null && this.getVersion().intValue() < 0)
        {
            return true;
        } else {
            return false;
        }
    }

    //---------------------------------------------------------------------------



    public boolean equals( Object obj )
    {

        // Identity check first, so a report with a null uuid still equals itself.
        if ( this == obj )
        {
            return true;
        }
        else
        {
            boolean eq = false;
            // Accepts any PathologyReport implementation and compares this uuid with the other's
            // getUuid; a null argument fails instanceof, and two distinct reports that both lack a
            // uuid are unequal.
            if ( obj instanceof PathologyReport )
            {
                PathologyReport c = ( PathologyReport ) obj;
                String thisUUID = this.getUuid();
                if ( this.uuid != null && thisUUID.equals( c.getUuid() ) )
                {
                    eq = true;
                }
            }
            return eq;
        }
    }

    public int hashCode()
    {
        // Hash is 0 when the uuid is null and otherwise the uuid string's hash, which agrees with
        // equals because equal reports share a uuid.
        int h = 0;
        if ( this.getUuid() != null )
        {
            h += this.getUuid().hashCode();
        }
        return h;
    }


    protected String primaryDiagnosis;
    protected String primaryBodyPart;
    /**
     * Package-private, unlike its protected neighbours, so subclasses outside this package cannot
     * reach the field directly.
     */
    String primaryProcedure;
    private String applicationStatus;
    /**
     * Stored without checks; only its accessor pair uses it and toString leaves it out.
     */
    private Integer sequence;



    public String getPrimaryDiagnosis()
    {
        return primaryDiagnosis;
    }

    public void setPrimaryDiagnosis( String primaryDiagnosis )
    {
        this.primaryDiagnosis = primaryDiagnosis;
    }


    public String getPrimaryBodyPart()
    {
        return primaryBodyPart;
    }

    public void setPrimaryBodyPart( String primaryBodyPart )
    {
        this.primaryBodyPart = primaryBodyPart;
    }


    public String getPrimaryProcedure()
    {
        return primaryProcedure;
    }

    public void setPrimaryProcedure( String primaryProcedure )
    {
        this.primaryProcedure = primaryProcedure;
    }


    public String getApplicationStatus()
    {
        return applicationStatus;
    }

    public void setApplicationStatus( String applicationStatus )
    {
        this.applicationStatus = applicationStatus;
    }


	//---------------------------------------------------------------------------

	public Collection getSynopticCollection()
	{
		// Returns null rather than an empty collection, so callers must check for null before
		// iterating.
		return null;
	}

	/**
	 * Ignored; synoptic collections are not kept.
	 */
	public void setSynopticCollection( Collection synopticCollection )
	{
	}

	//---------------------------------------------------------------------------

    public Integer getSequence()
    {
        return sequence;
    }

    public void setSequence( Integer sequence )
    {
        this.sequence = sequence;
    }

    //---------------------------------------------------------------------------

    private Collection reportTagReferentCollection = new HashSet();

    public Collection getReportTagReferentCollection()
    {
        return this.reportTagReferentCollection ;
    }

    /**
     * Sets the reportTagReferentCollection
     */
    public void setReportTagReferentCollection( Collection reportTagReferentCollection )
    {
        this.reportTagReferentCollection = reportTagReferentCollection;
    }

    public void addReportTagReferent( ReportTagReferent reportTagReferent)
    {

        this.reportTagReferentCollection.add(reportTagReferent);
        reportTagReferent.setPathologyReport( this );
    }

    //---------------------------------------------------------------------------

    public String toString()
    {

        // Builds one NAME ==> value line per field; version, sequence, classifiedConceptCodeSet
        // and all associations are left out, and originalId is printed raw rather than through
        // getOriginalId.
        StringBuffer sb = new StringBuffer();
        sb.append( getClass().getName() + "\n" );
        sb.append("ID ==> " + id + "\n");
        sb.append("UUID ==> " + uuid + "\n");
        sb.append("ORIGINAL_ID ==> " + originalId + "\n");
        sb.append("COLLECTION_DATE_TIME ==> " + collectionDateTime + "\n");
        sb.append("COLLECTION_YEAR ==> " + collectionYear + "\n");

        sb.append("PATIENT_AGE_AT_COLLECTION ==> " + patientAgeAtCollection + "\n");
        sb.append("PATIENT_AGE_AT_COLLECTION_MVR ==> " + patientAgeAtCollectionMvr + "\n");

        sb.append("APPLICATION_STATUS ==> " + applicationStatus + "\n");
        sb.append("PRIMARY_DIAGNOSIS ==> " + primaryDiagnosis + "\n");
        sb.append("PRIMARY_BODY_PART ==> " + primaryBodyPart + "\n");
        sb.append("PRIMARY_PROCEDURE ==> " + primaryProcedure + "\n");


        // The long text fields pass through CaTIES_FormatUtils.truncate before appending, while
        // the short scalar fields above are appended as they are.
        sb.append("DOCUMENT_TEXT ==> " + CaTIES_FormatUtils.truncate( documentText ) + "\n");
        sb.append("DOCUMENT_XML ==> " + CaTIES_FormatUtils.truncate( documentXml ) + "\n");
        sb.append("DOCUMENT_BINARY ==> " + CaTIES_FormatUtils.truncate( documentBinary ) + "\n");

        sb.append("CONCEPT_CODE_SET ==> " + CaTIES_FormatUtils.truncate( conceptCodeSet ) + "\n");

        sb.append("IS_FLAGGED_FOR_REVIEW ==> " + isFlaggedForReview + "\n");
        sb.append("IS_TISSUE_AVAILABLE ==> " + isTissueAvailable + "\n");
        sb.append("IS_QUARANTINED ==> " + isQuarantined + "\n");
        sb.append("REVIEW_COMMENT ==> " + CaTIES_FormatUtils.truncate( reviewComment ) + "\n");
        sb.append("HONEST_BROKER_COMMENT ==> " + CaTIES_FormatUtils.truncate( honestBrokerComment ) + "\n");

        return sb.toString();
    }

}
