/*
 * Maps one row of the ATTRIBUTE table through JPA and Hibernate annotations. Each row is a named
 * attribute with descriptive text, a data type, four Boolean flags, a CLOB of concept codes and a
 * many-to-one link to its dataset. Every property is a plain getter and setter pair, and equals
 * and hashCode rest on the generated id alone. Before updating a detached instance, Hibernate
 * selects its row; inserts write only non-null columns and updates write only changed columns.
 */
package edu.jalvanex.opi.caBIG.caTIES.database.comm;

import java.io.Serializable;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.BatchSize;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Index;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Proxy;
import org.hibernate.annotations.Type;

/**
 * An entity representing an attribute belonging to a dataset.
 */
@Entity
@Table(name = "ATTRIBUTE")
@org.hibernate.annotations.Entity(selectBeforeUpdate = true, dynamicInsert = true, dynamicUpdate = true)
@Proxy(lazy = true)
@BatchSize(size = 5)
public class AttributeImpl implements Serializable {
  /**
   * Filled by the generator named hibseq, which is given the HIBERNATE_UNIQUE_KEY table and its
   * NEXT_HI column. It stays null until the entity is saved or the id is set by hand.
   */
  @Id
  @Column(name = "ID")
  @GeneratedValue(generator = "hibseq")
  @GenericGenerator(name = "hibseq", strategy = "edu.jalvanex.opi.caBIG.caTIES.database.ExistingIDPreservingTableHiLoGenerator", parameters = {
      @Parameter(name = "table", value = "HIBERNATE_UNIQUE_KEY"),
      @Parameter(name = "column", value = "NEXT_HI") })
  protected Long id;

  @Column(name = "NAME", length = 255)
  protected String name;
  @Column(name = "DESCRIPTION", length = 512)
  protected String description;
  /**
   * Unlike the plain name, the full name must be unique across all rows, and it is indexed for
   * lookups.
   */
  @Index(name = "ATTR_FULL_NAME")
  @Column(name = "FULL_NAME", length = 255, unique = true)
  protected String fullName;

  @Column(name = "DATA_TYPE", length = 100)
  protected String dataType;

  @Column(name = "IS_PHI")
  protected Boolean isPHI;
  @Column(name = "IS_CODEABLE")
  protected Boolean isCodeable;
  @Column(name = "IS_INDEXABLE")
  protected Boolean isIndexable;
  @Column(name = "IS_VISIBLE")
  protected Boolean isVisible;
  @Column(name = "CONCEPT_CODE_SET")
  @Type(type = "org.hibernate.type.MaterializedClobType")
  protected String conceptCodeSet;

  /**
   * Persisting an attribute also persists a still-transient dataset assigned here. Merge, delete
   * and other operations are not cascaded to the dataset.
   */
  @ManyToOne(targetEntity=DatasetImpl.class, cascade = { CascadeType.PERSIST})
  @JoinColumn(name = "DATASET_ID")    
  protected DatasetImpl dataset;  

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public Boolean getIsPHI() {
    return isPHI;
  }

  public void setIsPHI(Boolean isPHI) {
    this.isPHI = isPHI;
  }

  public Boolean getIsCodeable() {
    return isCodeable;
  }

  public void setIsCodeable(Boolean isCodeable) {
    this.isCodeable = isCodeable;
  }

  public Boolean getIsIndexable() {
    return isIndexable;
  }

  public void setIsIndexable(Boolean isIndexable) {
    this.isIndexable = isIndexable;
  }

  public Boolean getIsVisible() {
    return isVisible;
  }

  public void setIsVisible(Boolean isVisible) {
    this.isVisible = isVisible;
  }

  public String getConceptCodeSet() {
    return conceptCodeSet;
  }

  public void setConceptCodeSet(String conceptCodeSet) {
    this.conceptCodeSet = conceptCodeSet;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  /**
   * Shows only the class name, id, name and visibility flag, one per line. Description, data type
   * and the other flags are left out.
   */
  public String toString() {

    StringBuffer sb = new StringBuffer();

    sb.append(getClass().getName() + "\n");
    sb.append("ID ==> " + id + "\n");
    sb.append("NAME ==> " + name + "\n");
    sb.append("IS_VISIBLE ==> " + isVisible + "\n");
    return sb.toString();

  }

  /**
   * Two instances are equal only when this one has a non-null id equal to the other's. Two unsaved
   * instances are therefore equal only if they are the same object, while two loaded copies with
   * id 7 are equal even when their names differ.
   */
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    boolean eq = false;
    if (obj instanceof AttributeImpl) {
      AttributeImpl c = (AttributeImpl) obj;
      // The other side's id is read through getId rather than its field, so a lazy proxy subclass
      // for the same row also compares equal.
      if (id != null && id.equals(c.getId())) {
        eq = true;
      }
    }
    return eq;
  }

  public int hashCode() {
    // While the id is null this falls back to the identity hash, so the value changes once an id
    // is assigned. Like equals, it ignores every field but the id.
    Long key = getId();
    return key != null ? key.hashCode() : super.hashCode();
  }

  public String getFullName() {
    return fullName;
  }

  public void setFullName(String fullName) {
    this.fullName = fullName;
  }

  public String getDataType() {
    return dataType;
  }

  public void setDataType(String dataType) {
    this.dataType = dataType;
  }

  public DatasetImpl getDataset() {
    return dataset;
  }

  public void setDataset(DatasetImpl dataset) {
    this.dataset = dataset;
  }

}
