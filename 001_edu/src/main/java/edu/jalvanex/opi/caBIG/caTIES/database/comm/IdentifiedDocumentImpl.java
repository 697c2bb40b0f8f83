/*
 * Maps one row of IDENT_DOCUMENT to a persistent object that holds a report's identified text,
 * status, record id and event time, plus links to its patient and organization. Hibernate loads it
 * through a lazy proxy and initializes up to five such proxies in one query. Before updating a
 * detached copy it selects the row, and it writes only non-null columns on insert and only changed
 * columns on update. Sets and maps treat two instances as the same document by database id through
 * equals, and the hash never changes, so an instance can go into a HashSet before it is saved.
 */
package edu.jalvanex.opi.caBIG.caTIES.database.comm;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.BatchSize;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Proxy;
import org.hibernate.annotations.Type;

/**
 * An identified document, kept by the honest broker; deidentifiedId is the uuid of its de-identified DocumentImpl.
 */
@Entity
@Table(name = "IDENT_DOCUMENT")
@org.hibernate.annotations.Entity(selectBeforeUpdate = true, dynamicInsert = true, dynamicUpdate = true)
@Proxy(lazy = true)
@BatchSize(size = 5)
public class IdentifiedDocumentImpl implements Serializable {

    private static final long serialVersionUID = 227463477923359L;

    /**
     * The id stays null until Hibernate saves the row; the generator class named below is given
     * table HIBERNATE_UNIQUE_KEY and column NEXT_HI to draw ids from. equals depends on this id,
     * so an unsaved document equals only itself.
     */
    @Id
    @Column(name = "ID")
    @GeneratedValue(generator = "hibseq")
    @GenericGenerator(name = "hibseq", strategy = "edu.jalvanex.opi.caBIG.caTIES.database.ExistingIDPreservingTableHiLoGenerator", parameters = {
            @Parameter(name = "table", value = "HIBERNATE_UNIQUE_KEY"),
            @Parameter(name = "column", value = "NEXT_HI") })
    protected Long id;

    @Column(name = "UUID", length = 50)
    protected String uuid;

    @Column(name = "APPLICATION_STATUS", length = 50)
    protected String applicationStatus;

    @Column(name = "RECORD_ID", length = 100)
    protected String recordId;

    @Column(name = "EVENT_DATE_TIME")
    @Temporal(TemporalType.TIMESTAMP)
    protected Date eventDateTime;

    @Column(name = "DEIDENTIFIED_ID", length = 50)
    protected String deidentifiedId;

    /**
     * MaterializedClobType stores the text in a CLOB column but reads and writes it as one whole
     * String, so the full document is held in memory whenever the entity is loaded.
     */
    @Column(name = "DOCUMENT_TEXT")
    @Type(type = "org.hibernate.type.MaterializedClobType")
    protected String documentText;

    @Column(name = "HONEST_BROKER_COMMENT")
    @Type(type = "org.hibernate.type.MaterializedClobType")
    protected String honestBrokerComment;

    /**
     * Maps the same PATIENT_ID column as IdentifiedPatientImpl.documentCollection;
     * IdentifiedPatientImpl.addDocument sets this field so both sides agree.
     */
    @ManyToOne(targetEntity = IdentifiedPatientImpl.class)
    @JoinColumn(name = "PATIENT_ID")
    protected IdentifiedPatientImpl patient;

    @ManyToOne(targetEntity = OrganizationImpl.class)
    @JoinColumn(name = "ORG_ID")
    protected OrganizationImpl organization;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getApplicationStatus() {
        return applicationStatus;
    }

    public void setApplicationStatus(String applicationStatus) {
        this.applicationStatus = applicationStatus;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public Date getEventDateTime() {
        return eventDateTime;
    }

    public void setEventDateTime(Date eventDateTime) {
        this.eventDateTime = eventDateTime;
    }

    public String getDeidentifiedId() {
        return deidentifiedId;
    }

    public void setDeidentifiedId(String deidentifiedId) {
        this.deidentifiedId = deidentifiedId;
    }

    public String getDocumentText() {
        return documentText;
    }

    public void setDocumentText(String documentText) {
        this.documentText = documentText;
    }

    public String getHonestBrokerComment() {
        return honestBrokerComment;
    }

    public void setHonestBrokerComment(String honestBrokerComment) {
        this.honestBrokerComment = honestBrokerComment;
    }

    public IdentifiedPatientImpl getPatient() {
        return patient;
    }

    public void setPatient(IdentifiedPatientImpl patient) {
        this.patient = patient;
    }

    public OrganizationImpl getOrganization() {
        return organization;
    }

    public void setOrganization(OrganizationImpl organization) {
        this.organization = organization;
    }

    /**
     * Equal to itself, or when both ids are set and the same, so documents can key a map across sessions.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Only this object's id is checked for null. A null argument fails instanceof and gives
        // false, and two unsaved documents with null ids are never equal, even with identical
        // text.
        return (obj instanceof IdentifiedDocumentImpl) && id != null && id.equals(((IdentifiedDocumentImpl) obj).getId());
    }

    public int hashCode() {
        // Every instance gets the same hash, so assigning the id at save time never moves an
        // object to another bucket of a HashSet or HashMap it already sits in. In exchange, a
        // lookup in such a set compares against every element with equals.
        return IdentifiedDocumentImpl.class.hashCode();
    }
}
