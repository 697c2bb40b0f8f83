/*
 * Describes one kind of report section as a serializable bean: a name, a priority, a code string,
 * and seven Boolean flags, each stored and returned unchanged. It implements no domain interface.
 * IdentifiedSectionImpl, ReportSectionImpl and SectionValueHistogramImpl reference it directly by
 * this class.
 */
package edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl;

import java.io.Serializable;

/**
 * A kind of report section and how the pipelines treat it.
 */
public class SectionTypeImpl implements Serializable {

    private static final long serialVersionUID = 1234567890L;

    protected Long id;
    protected String name;
    /**
     * Integer, so it may be null; nothing here orders types by it or keeps values unique.
     */
    protected Integer priority;
    protected String limsCode;
    /**
     * Boxed Booleans have three states: true, false and null. Code that unboxes one, such as if
     * (type.getIsVisible()), throws NullPointerException when that flag was never set.
     */
    protected Boolean isCodeable;
    protected Boolean isDeIdentifiable;
    protected Boolean isHistogrammed;
    protected Boolean isIndexable;
    protected Boolean isKeyWordTag;
    protected Boolean isVisible;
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

    /**
     * Named getIsCodeable rather than isCodeable, so JavaBeans introspection reports a Boolean
     * property called isCodeable; the other flag accessors follow the same pattern.
     */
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
}
