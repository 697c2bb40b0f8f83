/*
 * Maps one SECTION_VALUE_HISTOGRAM row: a text value, a count, and the SectionTypeImpl it belongs
 * to through SECTION_TYPE_ID. The class only stores these values, and nothing in it computes or
 * increments the count. Whoever updates frequency reads it, changes it and saves it. Hibernate may
 * proxy it lazily and writes only changed columns.
 */
package edu.jalvanex.opi.caBIG.caTIES.database.domain.impl;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.BatchSize;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Proxy;

/**
 * How often a value appears in sections of one type.
 */
@Entity
@Table(name = "SECTION_VALUE_HISTOGRAM")
@org.hibernate.annotations.Entity(selectBeforeUpdate = true, dynamicInsert = true, dynamicUpdate = true)
@Proxy(lazy = true)
@BatchSize(size = 5)
public class SectionValueHistogramImpl implements Serializable {

    private static final long serialVersionUID = 199822368348522L;

    /**
     * Assigned by the hibseq generator with table HIBERNATE_UNIQUE_KEY and column NEXT_HI.
     */
    @Id
    @Column(name = "ID")
    @GeneratedValue(generator = "hibseq")
    @GenericGenerator(name = "hibseq", strategy = "edu.jalvanex.opi.caBIG.caTIES.database.ExistingIDPreservingTableHiLoGenerator", parameters = {
            @Parameter(name = "table", value = "HIBERNATE_UNIQUE_KEY"),
            @Parameter(name = "column", value = "NEXT_HI") })
    protected Long id;

    /**
     * A nullable Long; a new row holds null, not zero, until a count is set.
     */
    @Column(name = "FREQUENCY")
    protected Long frequency;

    /**
     * At most 255 characters; no unique constraint on value and section type is declared here.
     */
    @Column(name = "VALUE", length = 255)
    protected String value;

    /**
     * No cascade, so the section type has to be saved before a histogram row that refers to it.
     */
    @ManyToOne(targetEntity = SectionTypeImpl.class)
    @JoinColumn(name = "SECTION_TYPE_ID")
    protected SectionTypeImpl sectionType;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getFrequency() {
        return frequency;
    }

    public void setFrequency(Long frequency) {
        this.frequency = frequency;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public SectionTypeImpl getSectionType() {
        return sectionType;
    }

    public void setSectionType(SectionTypeImpl sectionType) {
        this.sectionType = sectionType;
    }
}
