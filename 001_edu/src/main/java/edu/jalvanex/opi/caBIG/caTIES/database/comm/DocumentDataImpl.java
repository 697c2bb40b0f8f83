/*
 * Maps one row of DOCUMENT_DATA, which holds the large text columns of a document keyed by that
 * document's own id. The id is copied from the associated document when the row is saved, so the
 * document link has to be set first. The remaining members are plain accessors, and toString
 * prints processed forms of the four text columns.
 */
package edu.jalvanex.opi.caBIG.caTIES.database.comm;

import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_FormatUtils;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToOne;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;

import org.hibernate.annotations.BatchSize;
import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.CascadeType;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Proxy;
import org.hibernate.annotations.Type;

/**
 * Holds the large text data of a document, sharing the document's primary key.
 */
@Entity
@Table(name = "DOCUMENT_DATA")
@org.hibernate.annotations.Entity(selectBeforeUpdate = true, dynamicInsert = true, dynamicUpdate = true)
@Proxy(lazy = true)
@BatchSize(size = 5)
public class DocumentDataImpl implements Serializable {

	/**
	 * Fixes the serialized form's version, so instances written before a field change can still be
	 * read back.
	 */
	private static final long serialVersionUID = -5497477092776264793L;

	/**
	 * The foreign generator takes this value from the document property at save time. A row with
	 * no document set therefore cannot be saved.
	 */
	@Id
	@GeneratedValue(generator = "foreign")
	@GenericGenerator(name = "foreign", strategy = "foreign", parameters = @Parameter(name = "property", value = "document"))
	@Column(name = "DOCUMENT_ID")
	protected Long documentId;

	/**
	 * Shares the primary key instead of using a join column, and the document is loaded lazily.
	 * Saving or updating this row also saves or updates the document.
	 */
	@OneToOne(fetch = FetchType.LAZY, optional = true)
	@Cascade(value = { CascadeType.SAVE_UPDATE })
	@PrimaryKeyJoinColumn
	protected DocumentImpl document;

	@Column(name = "DOCUMENT_TEXT")
	@Type(type = "org.hibernate.type.MaterializedClobType")
	protected String documentText;

	/**
	 * Despite its name, this column is mapped as a CLOB of text like the three other large
	 * columns.
	 */
	@Column(name = "DOCUMENT_BINARY")
	@Type(type = "org.hibernate.type.MaterializedClobType")
	protected String documentBinary;

	@Column(name = "CONCEPT_CODE_SET")
	@Type(type = "org.hibernate.type.MaterializedClobType")
	protected String conceptCodeSet;

	@Column(name = "REVIEW_COMMENT")
	@Type(type = "org.hibernate.type.MaterializedClobType")
	protected String reviewComment;

	public Long getDocumentId() {
		return documentId;
	}

	public void setDocumentId(Long documentId) {
		this.documentId = documentId;
	}

	public DocumentImpl getDocument() {
		return document;
	}

	public void setDocument(DocumentImpl document) {
		this.document = document;
	}

	public String getDocumentText() {
		return documentText;
	}

	public void setDocumentText(String documentText) {
		this.documentText = documentText;
	}

	public String getDocumentBinary() {
		return documentBinary;
	}

	public void setDocumentBinary(String documentBinary) {
		this.documentBinary = documentBinary;
	}

	public String getConceptCodeSet() {
		return conceptCodeSet;
	}

	public void setConceptCodeSet(String conceptCodeSet) {
		this.conceptCodeSet = conceptCodeSet;
	}

	public String getReviewComment() {
		return reviewComment;
	}

	public void setReviewComment(String reviewComment) {
		this.reviewComment = reviewComment;
	}

	/**
	 * Each of the four text columns is passed through CaTIES_FormatUtils.truncate before it is
	 * appended, while the document id is printed as is.
	 */
	public String toString() {

		StringBuffer sb = new StringBuffer();

		sb.append(getClass().getName() + "\n");
		sb.append("ID ==> " + documentId + "\n");
		sb.append("DOCUMENT_TEXT ==> "
				+ CaTIES_FormatUtils.truncate(documentText) + "\n");
		sb.append("DOCUMENT_BINARY ==> "
				+ CaTIES_FormatUtils.truncate(documentBinary) + "\n");
		sb.append("CONCEPT_CODE_SET ==> "
				+ CaTIES_FormatUtils.truncate(conceptCodeSet) + "\n");
		sb.append("REVIEW_COMMENT ==> "
				+ CaTIES_FormatUtils.truncate(reviewComment) + "\n");

		return sb.toString();

	}
}
