/*
 * Maps one row of SECTION: a named part of a document, with the fragment's text, its start and end
 * offsets, a concept code set, the owning document and a section type. The class also holds a GATE
 * Document that is marked transient. That object exists only in memory on the instance it was
 * given to and is null on any copy loaded from the database. The Hibernate options match the other
 * entities: lazy proxies, batch size five, dynamic SQL and select-before-update.
 */
package edu.jalvanex.opi.caBIG.caTIES.database.domain.impl;

import gate.Document;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.BatchSize;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Proxy;
import org.hibernate.annotations.Type;

@Entity
@Table(name = "SECTION")
@org.hibernate.annotations.Entity(selectBeforeUpdate = true, dynamicInsert = true, dynamicUpdate = true)
@Proxy(lazy = true)
@BatchSize(size = 5)
public class SectionImpl implements Serializable
{
	private static final long serialVersionUID = 1234567890L;

	@Id
	@Column(name = "ID")
	@GeneratedValue(generator = "hibseq")@GenericGenerator(name = "hibseq", strategy = "edu.jalvanex.opi.caBIG.caTIES.database.ExistingIDPreservingTableHiLoGenerator", parameters = {
			@Parameter(name = "table", value = "HIBERNATE_UNIQUE_KEY"), @Parameter(name = "column", value = "NEXT_HI") })
	protected Long id;

	@Column(name = "NAME", length = 50)
	protected String name;

	/**
	 * The fragment text is a CLOB column read back as a String, so a long section is loaded in
	 * full along with the entity.
	 */
	@Column(name = "DOCUMENT_FRAGMENT")
	@Type(type = "org.hibernate.type.MaterializedClobType")
	protected String documentFragment;

	/**
	 * The offsets are Long wrappers, so either one may be null. Nothing here checks that the start
	 * comes before the end or that the span matches the fragment's length.
	 */
	@Column(name = "START_OFFSET", length = 7)
	protected Long startOffset;

	@Column(name = "END_OFFSET", length = 7)
	protected Long endOffset;

	/**
	 * The concept codes are kept as one CLOB string, and this class never parses or checks its
	 * contents.
	 */
	@Column(name = "CONCEPT_CODE_SET")
	@Type(type = "org.hibernate.type.MaterializedClobType")
	protected String conceptCodeSet;

	@ManyToOne(targetEntity = DocumentImpl.class)
	@JoinColumn(name = "DOCUMENT_ID")
	private DocumentImpl document;

	/**
	 * The section type is a separate entity joined through SECTION_TYPE_ID, and it is loaded
	 * eagerly by the JPA many-to-one default.
	 */
	@ManyToOne(targetEntity = SectionTypeImpl.class)
	@JoinColumn(name="SECTION_TYPE_ID")
	protected SectionTypeImpl sectionType;

	/**
	 * This field has no column: Hibernate neither writes it nor reads it, so it stays null on
	 * loaded instances until setGateDocument is called.
	 */
	@Transient
	private Document gateDocument;

	public Long getId()
	{
		return id;
	}

	public void setId(Long id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getDocumentFragment()
	{
		return documentFragment;
	}

	public void setDocumentFragment(String documentFragment)
	{
		this.documentFragment = documentFragment;
	}

	public Long getStartOffset()
	{
		return startOffset;
	}

	public void setStartOffset(Long startOffset)
	{
		this.startOffset = startOffset;
	}

	public Long getEndOffset()
	{
		return endOffset;
	}

	public void setEndOffset(Long endOffset)
	{
		this.endOffset = endOffset;
	}

	public String getConceptCodeSet()
	{
		return conceptCodeSet;
	}

	public void setConceptCodeSet(String conceptCodeSet)
	{
		this.conceptCodeSet = conceptCodeSet;
	}

	public DocumentImpl getDocument()
	{
		return document;
	}

	public void setDocument(DocumentImpl document)
	{
		this.document = document;
	}

	public SectionTypeImpl getSectionType()
	{
		return sectionType;
	}

	public void setSectionType(SectionTypeImpl sectionType)
	{
		this.sectionType = sectionType;
	}

	public Document getGateDocument()
	{
		return gateDocument;
	}

	public void setGateDocument(Document gateDocument)
	{
		this.gateDocument = gateDocument;
	}

	/**
	 * The offsets are printed before the fragment, so they still show when a long fragment floods
	 * the output. The document, section type, concept codes and GATE document are left out.
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(this.getClass().getName() + "\n");
		sb.append("ID ==> " + id + "\n");
		sb.append("NAME ==> " + name + "\n");
		sb.append("START_OFFSET ==> " + startOffset + "\n");
		sb.append("END_OFFSET ==> " + endOffset + "\n");
		sb.append("DOCUMENT_FRAGMENT ==> " + documentFragment + "\n");

		return sb.toString();
	}
}
