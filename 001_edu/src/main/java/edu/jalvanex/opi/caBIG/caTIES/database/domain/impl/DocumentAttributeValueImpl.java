/*
 * Stores one named attribute value for a document as a row of DOCUMENT_ATTR_VALUE: a full name, a
 * short value kept as a CLOB, a modification timestamp and an application status. Indexes on the
 * name and on the status columns support lookups. Each value refers to a DocumentImpl, an
 * IdentifiedDocumentImpl and an AttributeImpl through many-to-one joins, and owns an
 * AttributeValueDataImpl one-to-one with full cascade. A separate deidentifiedId column is
 * declared unique. Every setter only assigns its field; none of them updates the referenced
 * objects.
 */
package edu.jalvanex.opi.caBIG.caTIES.database.domain.impl;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.BatchSize;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Index;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Proxy;
import org.hibernate.annotations.Type;

/**
 * DAV Implementation
 * 
 */
@Entity
@Table(name = "DOCUMENT_ATTR_VALUE")
@org.hibernate.annotations.Entity( selectBeforeUpdate = true, dynamicInsert = true, dynamicUpdate = true )
@Proxy(lazy = true )
@BatchSize(size = 5 )
public class DocumentAttributeValueImpl implements Serializable
{

    /**
     * Drawn from the same HIBERNATE_UNIQUE_KEY table and NEXT_HI column as the other entities in
     * this document.
     */
    @Id
    @Column(name = "ID")
    @GenericGenerator(
            name="hibseq",
            strategy = "edu.jalvanex.opi.caBIG.caTIES.database.ExistingIDPreservingTableHiLoGenerator",
            parameters = {
                    @Parameter(name="table", value="HIBERNATE_UNIQUE_KEY"),
                    @Parameter(name="column", value="NEXT_HI"),
            })
    @GeneratedValue(generator="hibseq")
    private Long id;

    /**
     * The unique flag puts a unique constraint on DEIDENTIFIED_ID when the schema is generated, so
     * two rows that repeat one value fail on insert.
     */
    @Column(name = "DEIDENTIFIED_ID", unique = true)
    private Long deidentifiedId;

    @Index(name = "DAV_FULL_NAME")
    @Column(name = "FULL_NAME", length=255)
    private String fullName;
    
    /**
     * MaterializedClobType overrides the 1024 length, so the value is a CLOB read and written as
     * one String.
     */
    @Column(name = "SHORT_VALUE", length=1024)
    @Type(type="org.hibernate.type.MaterializedClobType")
    private String shortValue;
    
    @Column(name = "MODIFIED_DATE_TIME")
    @Temporal(value = TemporalType.TIMESTAMP)
    protected Date modifiedDateTime;
    
    /**
     * The STATUS_DAV index is created on APPLICATION_STATUS, which holds up to 50 characters.
     */
    @Index(name = "STATUS_DAV")
    @Column(name = "APPLICATION_STATUS", length=50)
    private String applicationStatus;
    
    /**
     * This join and the DOCUMENT_ID join are separate nullable columns, so a value can refer to
     * either document, to both or to neither.
     */
    @ManyToOne(targetEntity=IdentifiedDocumentImpl.class)
    @JoinColumn(name="IDENT_DOCUMENT_ID")
    private IdentifiedDocumentImpl identifiedDocument;
    
    @ManyToOne(targetEntity=DocumentImpl.class)
    @JoinColumn(name="DOCUMENT_ID")
    private DocumentImpl document;
    
    /**
     * Only the persist operation cascades, so a new attribute is inserted when this value is
     * persisted, but merge and delete stop at this row.
     */
    @ManyToOne(targetEntity=AttributeImpl.class
            , cascade = CascadeType.PERSIST)
    @JoinColumn(name="ATTRIBUTE_ID")
    private AttributeImpl attribute;

    /**
     * Full cascade: saving or deleting this value does the same to its data row.
     */
    @OneToOne(cascade=CascadeType.ALL)
    @JoinColumn(name="VALUE_DATA_ID")
    private AttributeValueDataImpl valueData;

    public String getApplicationStatus()
    {
        return applicationStatus;
    }

    public void setApplicationStatus(String applicationStatus)
    {
        this.applicationStatus = applicationStatus;
    }

    public AttributeValueDataImpl getValueData()
    {
        return valueData;
    }

    public void setValueData(AttributeValueDataImpl valueData)
    {
        this.valueData = valueData;
    }

    /**
     * Prints id, full name and short value; the relations are not read.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append(getClass().getName() + "\n");
        sb.append("ID ==> " + id + "\n");
        sb.append("NAME ==> " + fullName + "\n");
        sb.append("VALUE ==> " + shortValue + "\n");
        return sb.toString();
    }
    
    
    // Getters and setters
    public Long getId()
    {
        return id;
    }
    public void setId(Long id)
    {
        this.id = id;
    }
    public String getFullName()
    {
        return fullName;
    }
    public void setFullName(String fullName)
    {
        this.fullName = fullName;
    }

    public Long getDeidentifiedId()
    {
        return deidentifiedId;
    }

    public void setDeidentifiedId(Long deidentifiedId)
    {
        this.deidentifiedId = deidentifiedId;
    }

    public String getShortValue()
    {
        return shortValue;
    }
    public void setShortValue(String shortValue)
    {
        this.shortValue = shortValue;
    }
    public Date getModifiedDateTime()
    {
        return modifiedDateTime;
    }

    public void setModifiedDateTime(Date modifiedDateTime)
    {
        this.modifiedDateTime = modifiedDateTime;
    }

    public DocumentImpl getDocument()
    {
        return document;
    }

    public void setDocument(DocumentImpl document)
    {
        this.document = document;
    }

    public AttributeImpl getAttribute()
    {
        return attribute;
    }

    public void setAttribute(AttributeImpl attribute)
    {
        this.attribute = attribute;
    }

    public IdentifiedDocumentImpl getIdentifiedDocument()
    {
        return identifiedDocument;
    }

    public void setIdentifiedDocument(IdentifiedDocumentImpl identifiedDocument)
    {
        this.identifiedDocument = identifiedDocument;
    }

}
