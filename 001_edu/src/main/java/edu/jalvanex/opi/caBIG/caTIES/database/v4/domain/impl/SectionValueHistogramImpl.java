/*
 * Pairs a value string with a Long frequency and the SectionTypeImpl it is counted for; all fields
 * are stored and returned unchanged.
 */
package edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl;

import java.io.Serializable;

/**
 * How often a value appears in sections of one type.
 */
public class SectionValueHistogramImpl implements Serializable {

    private static final long serialVersionUID = 1234567890L;

    protected Long id;
    /**
     * Set whole by the caller. Nothing here increments it, checks that it is non-negative, or
     * keeps the value and section type pair unique.
     */
    protected Long frequency;
    protected String value;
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
