package edu.jalvanex.opi.caBIG.caTIES.server.index;

import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_FormatUtils;

import java.util.Date;

import org.apache.lucene.analysis.core.KeywordAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;

/**
 * The fields of a document in the conceptual Lucene index. Every field is stored. The header fields
 * are single terms, with numbers zero-padded so that their terms sort and range as numbers:
 * patientId to ten digits, patientAgeAtEvent to three and eventYear to four; eventDateTime is
 * written with CaTIES_FormatUtils.indexDateFormatter. documentText is tokenized. A null value adds
 * no field.
 */
public class CaTIES_DocumentTemplate {

	private static final String[] KEYWORD_FIELDS = { "documentId", "patientId", "documentType", "gender", "race",
			"ethnicity", "patientAgeAtEvent", "eventYear", "eventDateTime" };

	private Document document = new Document();

	/**
	 * The analyzers the index is written and searched with: the header fields as single terms, any
	 * other field (documentText and the section fields) through the standard analyzer.
	 */
	public static CaTIES_CombinedLuceneAnalyzer initialAnalyzersForAllFields() {
		CaTIES_CombinedLuceneAnalyzer combinedLuceneAnalyzer = new CaTIES_CombinedLuceneAnalyzer();
		for (String fieldName : KEYWORD_FIELDS)
			combinedLuceneAnalyzer.setFieldAnalyzer(fieldName, new KeywordAnalyzer());
		return combinedLuceneAnalyzer;
	}

	/** Starts a new document; the one getDocument returned before is left as it is. */
	public void clearFields() {
		document = new Document();
	}

	public Document getDocument() {
		return document;
	}

	public void setDocumentId(Long documentId) {
		addKeyword("documentId", documentId == null ? null : "" + documentId);
	}

	public void setPatientId(Long patientId) {
		addKeyword("patientId", patientId == null ? null : CaTIES_FormatUtils.formatLongAsDigitString(patientId, "0000000000"));
	}

	public void setDocumentType(String documentType) {
		addKeyword("documentType", documentType);
	}

	public void setGender(String gender) {
		addKeyword("gender", gender);
	}

	public void setRace(String race) {
		addKeyword("race", race);
	}

	public void setEthnicity(String ethnicity) {
		addKeyword("ethnicity", ethnicity);
	}

	public void setPatientAgeAtCollection(Integer patientAgeAtCollection) {
		addKeyword("patientAgeAtEvent", patientAgeAtCollection == null ? null
				: CaTIES_FormatUtils.formatIntegerAsDigitString(patientAgeAtCollection, "000"));
	}

	public void setEventYear(Integer eventYear) {
		addKeyword("eventYear", eventYear == null ? null : CaTIES_FormatUtils.formatIntegerAsDigitString(eventYear, "0000"));
	}

	public void setEventDateTime(Date eventDateTime) {
		addKeyword("eventDateTime", eventDateTime == null ? null : CaTIES_FormatUtils.indexDateFormatter.format(eventDateTime));
	}

	public void setDocumentText(String documentText) {
		if (documentText != null)
			document.add(new TextField("documentText", documentText, Field.Store.YES));
	}

	private void addKeyword(String fieldName, String value) {
		if (value != null)
			document.add(new StringField(fieldName, value, Field.Store.YES));
	}
}
