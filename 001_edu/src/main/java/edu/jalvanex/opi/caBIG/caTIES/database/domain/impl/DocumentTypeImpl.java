/*
 * Maps a DOCUMENT_TYPE row that holds a name and the organization it belongs to through ORG_ID,
 * and reports the name from toString; DocumentImpl and IdentifiedDocumentImpl both point to this
 * row by DOCUMENT_TYPE_ID.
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
 * A kind of document, such as RADIOLOGY, of one organization.
 */
@Entity
@Table(name = "DOCUMENT_TYPE")
@org.hibernate.annotations.Entity(selectBeforeUpdate = true, dynamicInsert = true, dynamicUpdate = true)
@Proxy(lazy = true)
@BatchSize(size = 5)
public class DocumentTypeImpl implements Serializable {

    private static final long serialVersionUID = 279693129281875L;

    @Id
    @Column(name = "ID")
    @GeneratedValue(generator = "hibseq")
    @GenericGenerator(name = "hibseq", strategy = "edu.jalvanex.opi.caBIG.caTIES.database.ExistingIDPreservingTableHiLoGenerator", parameters = {
            @Parameter(name = "table", value = "HIBERNATE_UNIQUE_KEY"),
            @Parameter(name = "column", value = "NEXT_HI") })
    protected Long id;

    /**
     * This mapping declares no uniqueness or non-null rule, so two types of one organization may
     * share a name.
     */
    @Column(name = "NAME", length = 100)
    protected String name;

    /**
     * Fetched eagerly by JPA default; a null organization writes no ORG_ID on insert.
     */
    @ManyToOne(targetEntity = OrganizationImpl.class)
    @JoinColumn(name = "ORG_ID")
    protected OrganizationImpl organization;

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

    public OrganizationImpl getOrganization() {
        return organization;
    }

    public void setOrganization(OrganizationImpl organization) {
        this.organization = organization;
    }

    /** Lists show the name. */
    public String toString() {
        // Returns null when no name is set, so String.valueOf or string concatenation then gives
        // the text "null".
        return name;
    }
}
