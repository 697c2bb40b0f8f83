/*
 * Maps one IDENT_SECTION row to a Hibernate entity that has only fields and accessors, linking it
 * to one IdentifiedDocumentImpl through IDENT_DOCUMENT_ID and to one SectionTypeImpl through
 * SECTION_TYPE_ID. Hibernate may hand out lazy proxies and loads up to five pending ones of this
 * class in one query. Before it updates a detached instance, it selects the row to see whether
 * anything changed. With dynamic insert and update, an INSERT carries only non-null columns and an
 * UPDATE carries only changed ones.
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
import org.hibernate.annotations.Type;

/**
 * A section of an identified document.
 */
@Entity
@Table(name = "IDENT_SECTION")
@org.hibernate.annotations.Entity(selectBeforeUpdate = true, dynamicInsert = true, dynamicUpdate = true)
@Proxy(lazy = true)
@BatchSize(size = 5)
public class IdentifiedSectionImpl implements Serializable {

    private static final long serialVersionUID = 281085134261730L;

    /**
     * The key is assigned on first save by the hibseq generator: the class named in the
     * annotation, given table HIBERNATE_UNIQUE_KEY and column NEXT_HI.
     */
    @Id
    @Column(name = "ID")
    @GeneratedValue(generator = "hibseq")
    @GenericGenerator(name = "hibseq", strategy = "edu.jalvanex.opi.caBIG.caTIES.database.ExistingIDPreservingTableHiLoGenerator", parameters = {
            @Parameter(name = "table", value = "HIBERNATE_UNIQUE_KEY"),
            @Parameter(name = "column", value = "NEXT_HI") })
    protected Long id;

    @Column(name = "NAME", length = 50)
    protected String name;

    /**
     * Stored as a CLOB but exposed as a String, so the whole fragment is held in memory once the
     * field is loaded.
     */
    @Column(name = "DOCUMENT_FRAGMENT")
    @Type(type = "org.hibernate.type.MaterializedClobType")
    protected String documentFragment;

    /**
     * Both offsets are nullable Long values stored as given; nothing here checks that the start is
     * not after the end.
     */
    @Column(name = "START_OFFSET")
    protected Long startOffset;

    @Column(name = "END_OFFSET")
    protected Long endOffset;

    /**
     * Many sections may point at one document. This link has no cascade, so the document has to be
     * saved on its own before a section that refers to it.
     */
    @ManyToOne(targetEntity = IdentifiedDocumentImpl.class)
    @JoinColumn(name = "IDENT_DOCUMENT_ID")
    protected IdentifiedDocumentImpl identifiedDocument;

    @ManyToOne(targetEntity = SectionTypeImpl.class)
    @JoinColumn(name = "SECTION_TYPE_ID")
    protected SectionTypeImpl sectionType;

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

    public String getDocumentFragment() {
        return documentFragment;
    }

    public void setDocumentFragment(String documentFragment) {
        this.documentFragment = documentFragment;
    }

    public Long getStartOffset() {
        return startOffset;
    }

    public void setStartOffset(Long startOffset) {
        this.startOffset = startOffset;
    }

    public Long getEndOffset() {
        return endOffset;
    }

    public void setEndOffset(Long endOffset) {
        this.endOffset = endOffset;
    }

    public IdentifiedDocumentImpl getIdentifiedDocument() {
        return identifiedDocument;
    }

    public void setIdentifiedDocument(IdentifiedDocumentImpl identifiedDocument) {
        this.identifiedDocument = identifiedDocument;
    }

    public SectionTypeImpl getSectionType() {
        return sectionType;
    }

    public void setSectionType(SectionTypeImpl sectionType) {
        this.sectionType = sectionType;
    }
}
