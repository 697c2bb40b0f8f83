/*
 * Loads a delimited file of structured values into the private database as attribute values of
 * identified documents. start reads the File and Delimiter settings and reads the file as UTF-8.
 * It then reports the task length and status and walks the data rows, reporting progress for each
 * one. Each row's first cell is matched to a document by recordId, and each non-empty cell below a
 * header column is saved with its attribute. getAttribute caches attributes by full name for the
 * run. A stop request is checked before each row, and destroy runs in every case.
 */
package edu.jalvanex.opi.caBIG.caTIES.control.panel.utilities;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.forms.fields.FormField;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.AttributeImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DocumentAttributeValueImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.IdentifiedDocumentImpl;
import edu.jalvanex.opi.caBIG.caTIES.installer.CaTIES_ConfigurationProperties;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_DataMiddleTierImpl;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.hibernate.criterion.Restrictions;

/**
 * Loads structured data from a delimited file into the private database. The header line names the
 * columns: the first holds the record id of an identified document, each other one is an attribute.
 * Every non-empty value becomes an attribute value of that document; the attribute is made on first
 * use. Rows whose record id matches no document are skipped.
 */
public class StructuredDataLoaderUtility extends DatabaseUtility {

	public static final String SETTING_FILE = "File";
	public static final String SETTING_DELIMITER = "Delimiter";

	public StructuredDataLoaderUtility(CaTIES_ConfigurationProperties conf) {
		super(conf);
	}

	public List<FormField> getDefaultSettings() {
		List<FormField> defaults = new ArrayList<FormField>();
		// The default File("") names no real file, so the user must choose one before loading.
		defaults.add(new FormField(SETTING_FILE, SETTING_FILE, "Delimited file; its first column is the record id", new File("")));
		defaults.add(new FormField(SETTING_DELIMITER, SETTING_DELIMITER, "Column delimiter", "|"));
		return defaults;
	}

	public String getName() {
		return "Structured Data Loader";
	}

	public String getActionButtonLabel() {
		return "Load";
	}

	public boolean runOnFirstView() {
		return false;
	}

	protected void start() {
		// Cleared at the start so a stop requested during an earlier run does not end this one at
		// once.
		stopRequested = false;
		try {
			File file = null;
			String delimiter = null;
			for (FormField p : settings) {
				if (p.getProperty().equals(SETTING_FILE)) {
					file = (File) p.getValue();
				} else if (p.getProperty().equals(SETTING_DELIMITER)) {
					delimiter = (String) p.getValue();
				}
			}
			List<String> lines = Files.readAllLines(file.toPath(), Charset.forName("UTF-8"));
			// Quoting makes the delimiter literal. Unquoted, the default "|" would be regex
			// alternation of two empty patterns and split the line between every character.
			Pattern split = Pattern.compile(Pattern.quote(delimiter));
			// The -1 limit keeps trailing empty fields, so "a|b||" gives four cells and columns
			// stay aligned with the header. An empty file makes lines.get(0) throw, which reports
			// FAILED.
			String[] header = split.split(lines.get(0), -1);

			// The header is excluded from the length, so a 101-line file reports 100.
			firePropertyChange(PROPERTY_TASK_LENGTH_LONG, new Long(lines.size() - 1));
			firePropertyChange(PROPERTY_STATUS, PROPERTY_STATUS_RUNNING);

			CaTIES_DataMiddleTierImpl pvtMT = getPrivateMiddleTier();
			Map<String, AttributeImpl> attributes = new HashMap<String, AttributeImpl>();
			long count = 0;
			int values = 0;
			int skipped = 0;
			// subList(1, ...) skips the header line.
			for (String line : lines.subList(1, lines.size())) {
				if (stopRequested) {
					firePropertyChange(PROPERTY_STATUS, PROPERTY_STATUS_STOPPED);
					return;
				}
				// Counted before the blank-line check, so blank rows still advance the progress
				// toward the task length.
				firePropertyChange(PROPERTY_PROGRESS_LONG, new Long(++count));
				if (line.trim().length() == 0) {
					continue;
				}
				String[] row = split.split(line, -1);
				// setMaxResults(1) keeps uniqueResult from throwing when several documents share a
				// record id; one of them receives the values.
				IdentifiedDocumentImpl iddoc = (IdentifiedDocumentImpl) pvtMT.getSession()
						.createCriteria(IdentifiedDocumentImpl.class).add(Restrictions.eq("recordId", row[0].trim()))
						.setMaxResults(1).uniqueResult();
				if (iddoc == null) {
					skipped++;
					continue;
				}
				// Both bounds hold. With a three-column header and a five-cell row, only i = 1 and
				// 2 are used, and a short row simply ends early.
				for (int i = 1; i < row.length && i < header.length; i++) {
					if (row[i].trim().length() == 0) {
						continue;
					}
					DocumentAttributeValueImpl value = new DocumentAttributeValueImpl();
					value.setAttribute(getAttribute(pvtMT, attributes, header[i].trim()));
					value.setFullName(header[i].trim());
					value.setShortValue(row[i].trim());
					value.setModifiedDateTime(new Date());
					value.setIdentifiedDocument(iddoc);
					// Each value is committed on its own, so a stop or failure leaves the values
					// saved so far in the database.
					pvtMT.saveOrUpdateObjectWithCommit(value);
					values++;
				}
			}
			// skipped counts only rows with no matching document; blank rows are not included.
			firePropertyChange(PROPERTY_PROGRESS_MESSAGE_STRING, "Loaded " + values + " values from " + file.getName()
					+ "; " + skipped + " rows matched no document.");
			firePropertyChange(PROPERTY_STATUS, PROPERTY_STATUS_FINISHED);
		} catch (Exception e) {
			e.printStackTrace();
			firePropertyChange(PROPERTY_STATUS, PROPERTY_STATUS_FAILED);
		} finally {
			destroy();
		}
	}

	/**
	 * The attribute of this full name, saved first if it is new.
	 */
	private AttributeImpl getAttribute(CaTIES_DataMiddleTierImpl mt, Map<String, AttributeImpl> attributes, String fullName) {
		AttributeImpl attribute = attributes.get(fullName);
		if (attribute == null) {
			// Hibernate's uniqueResult throws if several attributes share this full name, and that
			// failure ends the whole load.
			attribute = (AttributeImpl) mt.getSession().createCriteria(AttributeImpl.class)
					.add(Restrictions.eq("fullName", fullName)).uniqueResult();
		}
		if (attribute == null) {
			attribute = new AttributeImpl();
			attribute.setName(fullName);
			attribute.setFullName(fullName);
			mt.saveOrUpdateObjectWithCommit(attribute);
		}
		// Stored even when found by query, so later cells of the same column skip the database
		// lookup.
		attributes.put(fullName, attribute);
		return attribute;
	}
}
