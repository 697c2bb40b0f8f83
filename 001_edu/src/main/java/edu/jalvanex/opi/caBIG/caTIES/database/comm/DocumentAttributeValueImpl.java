/*
 * Maps one row of DOCUMENT_ATTR_VALUE: the value a document holds for one attribute, with its
 * text, a modification timestamp and a status. Each value points through foreign keys to an
 * attribute, a document and an identified document. It also owns its value data through a
 * one-to-one link. Accessors are plain, and equals and hashCode are not overridden, so instances
 * compare by object identity.
 */
package edu.jalvanex.opi.caBIG.caTIES.database.comm;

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
 * An entity representing the value of an attribute for a document.
 */
@Entity
@Table(name = "DOCUMENT_ATTR_VALUE")
@org.hibernate.annotations.Entity(selectBeforeUpdate = true, dynamicInsert = true, dynamicUpdate = true)
@Proxy(lazy = true)
@BatchSize(size = 5)
public class DocumentAttributeValueImpl implements Serializable {

  @Id
  @Column(name = "ID")
  @GenericGenerator(name = "hibseq", strategy = "edu.jalvanex.opi.caBIG.caTIES.database.ExistingIDPreservingTableHiLoGenerator", parameters = {
      @Parameter(name = "table", value = "HIBERNATE_UNIQUE_KEY"),
      @Parameter(name = "column", value = "NEXT_HI") })
  @GeneratedValue(generator = "hibseq")
  private Long id;

  /**
   * The database rejects a second row that carries the same value in this column.
   */
  @Column(name = "DEIDENTIFIED_ID", unique = true)
  private Long deidentifiedId;
  
  /**
   * Indexed but not unique, so many rows may carry the same full name.
   */
  @Index(name="DAV_FULL_NAME")  
  @Column(name = "FULL_NAME", length = 255)
  private String fullName;

  /**
   * Mapped as a CLOB even though a length of 1024 is declared.
   */
  @Column(name = "SHORT_VALUE", length = 1024)
  @Type(type="org.hibernate.type.MaterializedClobType")
  private String shortValue;

  /**
   * Stored as a full timestamp with both date and time, not as a date alone.
   */
  @Column(name="MODIFIED_DATE_TIME")
  @Temporal(TemporalType.TIMESTAMP)
  protected Date modifiedDateTime;
  
  @Index(name = "STATUS_DAV")
  @Column(name = "APPLICATION_STATUS", length = 50)
  private String applicationStatus;  

  /**
   * Neither document link sets a cascade, so the referenced document and identified document must
   * already be persistent when this value is flushed.
   */
  @ManyToOne(targetEntity = IdentifiedDocumentImpl.class)
  @JoinColumn(name = "IDENT_DOCUMENT_ID")
  private IdentifiedDocumentImpl identifiedDocument;

  @ManyToOne(targetEntity = DocumentImpl.class)
  @JoinColumn(name = "DOCUMENT_ID")
  private DocumentImpl document;

  /**
   * Persisting a value also persists a new attribute assigned here, so a fresh attribute need not
   * be saved first.
   */
  @ManyToOne(targetEntity = AttributeImpl.class, cascade = {CascadeType.PERSIST })
  @JoinColumn(name = "ATTRIBUTE_ID")
  private AttributeImpl attribute;
  
  /**
   * Every operation, including delete, cascades to the value data, so removing this row also
   * removes its value data row.
   */
  @OneToOne( cascade = { CascadeType.ALL }) 
  @JoinColumn(name="VALUE_DATA_ID")
  private AttributeValueDataImpl valueData;
  
  public String getApplicationStatus() {
    return applicationStatus;
  }

  public void setApplicationStatus(String applicationStatus) {
    this.applicationStatus = applicationStatus;
  }  
  
  public AttributeValueDataImpl getValueData() {
    return valueData;
  }

  public void setValueData(AttributeValueDataImpl valueData) {
    this.valueData = valueData;
  }

  /**
   * Prints the full name under the label NAME, together with the id and the short value.
   */
  public String toString() {

    StringBuffer sb = new StringBuffer();

    sb.append(getClass().getName() + "\n");
    sb.append("ID ==> " + id + "\n");
    sb.append("NAME ==> " + fullName + "\n");
    sb.append("VALUE ==> " + shortValue + "\n");
    return sb.toString();

  }

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public String getFullName() {
    return fullName;
  }

  public void setFullName(String fullName) {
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

  public String getShortValue() {
    return shortValue;
  }

  public void setShortValue(String shortValue) {
    this.shortValue = shortValue;
  }

  public Date getModifiedDateTime() {
    return modifiedDateTime;
  }

  public void setModifiedDateTime(Date modifiedDateTime) {
    this.modifiedDateTime = modifiedDateTime;
  }

  public DocumentImpl getDocument() {
    return document;
  }

  public void setDocument(DocumentImpl document) {
    this.document = document;
  }

  public AttributeImpl getAttribute() {
    return attribute;
  }

  public void setAttribute(AttributeImpl attribute) {
    this.attribute = attribute;
  }

  public IdentifiedDocumentImpl getIdentifiedDocument() {
    return identifiedDocument;
  }

  public void setIdentifiedDocument(IdentifiedDocumentImpl identifiedDocument) {
    this.identifiedDocument = identifiedDocument;
  }

}
