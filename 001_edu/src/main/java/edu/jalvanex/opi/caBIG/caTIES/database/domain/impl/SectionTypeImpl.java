/*
 * Maps one SECTION_TYPE row: a name, a priority, a code and seven yes/no flags, each a Boolean
 * that may also be null. IdentifiedSectionImpl and SectionValueHistogramImpl point at rows of this
 * table through SECTION_TYPE_ID. Apart from accessors, its only behavior is toString, which
 * returns the name. Hibernate may proxy it lazily, batch-loads five at a time, and writes only
 * non-null or changed columns.
 */
package edu.jalvanex.opi.caBIG.caTIES.database.domain.impl;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.BatchSize;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Proxy;

/**
 * A kind of document section and how the pipelines treat it.
 */
@Entity
@Table(name = "SECTION_TYPE")
@org.hibernate.annotations.Entity(selectBeforeUpdate = true, dynamicInsert = true, dynamicUpdate = true)
@Proxy(lazy = true)
@BatchSize(size = 5)
public class SectionTypeImpl implements Serializable {

    private static final long serialVersionUID = 129952334414631L;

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
     * At most 100 characters; no unique constraint is declared, so two types may share a name.
     */
    @Column(name = "NAME", length = 100)
    protected String name;

    /**
     * A nullable Integer. Nothing in this class sorts by it or says whether a lower or higher
     * value comes first.
     */
    @Column(name = "PRIORITY")
    protected Integer priority;

    /**
     * limsCode is stored as text of at most 50 characters.
     */
    @Column(name = "LIMS_CODE", length = 50)
    protected String limsCode;

    /**
     * All seven flags are Boolean wrappers and therefore tri-state: true, false, or null when
     * unset. Unboxing a null one into boolean throws NullPointerException, so use
     * Boolean.TRUE.equals(...) where null should read as false.
     */
    @Column(name = "IS_CODEABLE")
    protected Boolean isCodeable;

    @Column(name = "IS_DEIDENTIFIABLE")
    protected Boolean isDeIdentifiable;

    @Column(name = "IS_HISTOGRAMMED")
    protected Boolean isHistogrammed;

    @Column(name = "IS_INDEXABLE")
    protected Boolean isIndexable;

    @Column(name = "IS_KEYWORD_TAG")
    protected Boolean isKeyWordTag;

    @Column(name = "IS_VISIBLE")
    protected Boolean isVisible;

    @Column(name = "IS_WHITESPACE_TAG")
    protected Boolean isWhiteSpaceTag;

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

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public String getLimsCode() {
        return limsCode;
    }

    public void setLimsCode(String limsCode) {
        this.limsCode = limsCode;
    }

    public Boolean getIsCodeable() {
        return isCodeable;
    }

    public void setIsCodeable(Boolean isCodeable) {
        this.isCodeable = isCodeable;
    }

    public Boolean getIsDeIdentifiable() {
        return isDeIdentifiable;
    }

    public void setIsDeIdentifiable(Boolean isDeIdentifiable) {
        this.isDeIdentifiable = isDeIdentifiable;
    }

    public Boolean getIsHistogrammed() {
        return isHistogrammed;
    }

    public void setIsHistogrammed(Boolean isHistogrammed) {
        this.isHistogrammed = isHistogrammed;
    }

    public Boolean getIsIndexable() {
        return isIndexable;
    }

    public void setIsIndexable(Boolean isIndexable) {
        this.isIndexable = isIndexable;
    }

    public Boolean getIsKeyWordTag() {
        return isKeyWordTag;
    }

    public void setIsKeyWordTag(Boolean isKeyWordTag) {
        this.isKeyWordTag = isKeyWordTag;
    }

    public Boolean getIsVisible() {
        return isVisible;
    }

    public void setIsVisible(Boolean isVisible) {
        this.isVisible = isVisible;
    }

    public Boolean getIsWhiteSpaceTag() {
        return isWhiteSpaceTag;
    }

    public void setIsWhiteSpaceTag(Boolean isWhiteSpaceTag) {
        this.isWhiteSpaceTag = isWhiteSpaceTag;
    }

    /** Lists show the name. */
    public String toString() {
        return name;
    }
}
