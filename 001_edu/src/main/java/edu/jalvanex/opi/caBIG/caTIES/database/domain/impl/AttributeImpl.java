package edu.jalvanex.opi.caBIG.caTIES.database.domain.impl;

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
 * One named attribute of a dataset, with flags for PHI, coding, indexing and visibility.
 */
@Entity
@Table(name = "ATTRIBUTE")
@org.hibernate.annotations.Entity(selectBeforeUpdate = true, dynamicInsert = true, dynamicUpdate = true)
@Proxy(lazy = true)
@BatchSize(size = 5)
public class AttributeImpl implements Serializable {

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
	 * A schema generated from this mapping gets a unique constraint and an index on FULL_NAME, so
	 * two attributes cannot share a full name.
	 */
	@Index(name = "ATTR_FULL_NAME")
	@Column(name = "FULL_NAME", length = 255, unique = true)
	protected String fullName;

	@Column(name = "DATA_TYPE", length = 100)
	protected String dataType;

	/**
	 * All four flags are Boolean wrappers and may be null. Unboxing a getter result into boolean
	 * then throws NullPointerException.
	 */
	@Column(name = "IS_PHI")
	protected Boolean isPHI;

	@Column(name = "IS_CODEABLE")
	protected Boolean isCodeable;

	@Column(name = "IS_INDEXABLE")
	protected Boolean isIndexable;

	@Column(name = "IS_VISIBLE")
	protected Boolean isVisible;

	/**
	 * Stored as a CLOB, so the code set has no column length limit.
	 */
	@Column(name = "CONCEPT_CODE_SET")
	@Type(type = "org.hibernate.type.MaterializedClobType")
	protected String conceptCodeSet;

	/**
	 * Only persist cascades to the dataset. Persisting a new attribute also persists a new
	 * dataset, but merge and delete do not cascade.
	 */
	@ManyToOne(targetEntity = DatasetImpl.class, cascade = CascadeType.PERSIST)
	@JoinColumn(name = "DATASET_ID")
	protected DatasetImpl dataset;

	/**
	 * Default ctor.
	 */
	public AttributeImpl() {
		// Empty ctor.
	}

	/**
	 * @return The Id of this object.
	 */
	public Long getId() {
		return id;
	}

	/**
	 * @param id
	 *            Set the ID of this object.
	 */
	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * @return The name of this attribute, e.g. AGE.
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            Set the name of this attribute, e.g. AGE.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return True if this attribute is Protected Health Information.
	 */
	public Boolean getIsPHI() {
		return isPHI;
	}

	/**
	 * @param isPHI
	 *            Set the Protected Health Information flag.
	 */
	public void setIsPHI(Boolean isPHI) {
		this.isPHI = isPHI;
	}

	/**
	 * @return True if this attribute is codable.
	 */
	public Boolean getIsCodeable() {
		return isCodeable;
	}

	/**
	 * @param isCodeable
	 *            Set the codable flag.
	 */
	public void setIsCodeable(Boolean isCodeable) {
		this.isCodeable = isCodeable;
	}

	/**
	 * @return True if this attribute is indexable.
	 */
	public Boolean getIsIndexable() {
		return isIndexable;
	}

	/**
	 * @param isIndexable
	 *            Set the indexable flag.
	 */
	public void setIsIndexable(Boolean isIndexable) {
		this.isIndexable = isIndexable;
	}

	/**
	 * @return True if this attribute is visible.
	 */
	public Boolean getIsVisible() {
		return isVisible;
	}

	/**
	 * @param isVisible
	 *            Set the visibility flag.
	 */
	public void setIsVisible(Boolean isVisible) {
		this.isVisible = isVisible;
	}

	/**
	 * @return The string that represents the set of valid concept codes for
	 *         this attribute.
	 */
	public String getConceptCodeSet() {
		return conceptCodeSet;
	}

	/**
	 * @param conceptCodeSet
	 *            The string that represents the set of valid concept codes for
	 *            this attribute.
	 */
	public void setConceptCodeSet(String conceptCodeSet) {
		this.conceptCodeSet = conceptCodeSet;
	}

	/**
	 * @return The description text for this attribute.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description
	 *            Set the description text for this attribute.
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * For Debug info
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(this.getClass().getName() + "\n");
		sb.append("ID ==> " + id + "\n");
		sb.append("NAME ==> " + name + "\n");
		sb.append("IS_VISIBLE ==> " + isVisible + "\n");
		return sb.toString();
	}

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj) {
    	// Same object is always equal, even before it has an id.
    	if (this == obj) 
        {
            return true;
        }
    	
        boolean eq = false;

        // Otherwise the two are equal only when both carry the same non-null id, so two unsaved
        // instances never match. instanceof also accepts Hibernate proxy subclasses.
        if ( obj instanceof AttributeImpl )
        {
            final AttributeImpl c = ( AttributeImpl ) obj;
            // The other side's id is read through getId() rather than the field, so a lazy proxy
            // yields its real id.
            if ( (this.id != null) && (this.id.equals(c.getId())) )
            {
                eq = true;
            }
        }
        return eq;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        // Consistent with equals: by id when present, otherwise by identity.
        return (this.id != null) ? this.id.hashCode() : super.hashCode();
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
