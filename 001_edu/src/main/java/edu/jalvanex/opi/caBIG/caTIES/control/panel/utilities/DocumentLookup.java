/*
 * Wraps a Lookup utility in a UtilityPanel. Lookup reads the UUID and ID settings and asks the
 * public middle tier for the document by UUID, or by ID when the trimmed UUID is empty. It then
 * looks up the identified document by the found document's UUID in the private middle tier. One
 * progress message reports the result, followed by a FINISHED or FAILED status, and destroy always
 * runs.
 */
package edu.jalvanex.opi.caBIG.caTIES.control.panel.utilities;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.forms.fields.FormField;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DocumentImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.IdentifiedDocumentImpl;
import edu.jalvanex.opi.caBIG.caTIES.installer.CaTIES_ConfigurationProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds a de-identified document by its UUID or, when none is given, by its ID, and shows it with
 * the identified document it came from.
 */
public class DocumentLookup extends UtilityPanel {

	/**
	 * These constants serve as both the property name and the label of each form field and are the
	 * keys start matches against.
	 */
	public static final String SETTING_UUID = "UUID";
	public static final String SETTING_ID = "ID";

	public DocumentLookup(CaTIES_ConfigurationProperties conf) {
		super(new Lookup(conf));
	}

	private static class Lookup extends DatabaseUtility {

		Lookup(CaTIES_ConfigurationProperties conf) {
			super(conf);
		}

		public String getName() {
			return "Document Lookup";
		}

		public String getActionButtonLabel() {
			return "Lookup";
		}

		public boolean runOnFirstView() {
			return false;
		}

		public List<FormField> getDefaultSettings() {
			List<FormField> defaults = new ArrayList<FormField>();
			defaults.add(new FormField(SETTING_UUID, SETTING_UUID, "UUID of the de-identified document", ""));
			// The default ID 0 is used only when the UUID field is left blank.
			defaults.add(new FormField(SETTING_ID, SETTING_ID, "ID (document.id) of the de-identified document", new Long(0)));
			return defaults;
		}

		protected void start() {
			try {
				firePropertyChange(PROPERTY_STATUS, PROPERTY_STATUS_RUNNING);
				String uuid = null;
				Long id = null;
				for (FormField p : settings) {
					if (p.getProperty().equals(SETTING_UUID)) {
						// Trimming means a UUID that is only spaces counts as blank. For example,
						// "  " becomes "", length 0, so the lookup falls back to
						// getDocumentForId(id).
						uuid = ((String) p.getValue()).trim();
					} else if (p.getProperty().equals(SETTING_ID)) {
						id = ((Number) p.getValue()).longValue();
					}
				}
				DocumentImpl doc = uuid.length() > 0 ? getPublicMiddleTier().getDocumentForUuid(uuid)
						: getPublicMiddleTier().getDocumentForId(id);
				if (doc == null) {
					firePropertyChange(PROPERTY_PROGRESS_MESSAGE_STRING, "No document found.");
				} else {
					// The two databases are linked by UUID, so the private record is found with
					// the UUID of the public document.
					IdentifiedDocumentImpl iddoc = getPrivateMiddleTier().getIdentifiedDocumentForUUID(doc.getUuid());
					firePropertyChange(PROPERTY_PROGRESS_MESSAGE_STRING, "Document ID: " + doc.getId() + ", UUID: "
							+ doc.getUuid() + ", Status: " + doc.getApplicationStatus() + ", Quarantined: "
							+ doc.getIsQuarantined() + ", Flagged for review: " + doc.getIsFlaggedForReview()
							+ (iddoc == null ? ", no identified document" : ", Identified document ID: " + iddoc.getId()
									+ ", Status: " + iddoc.getApplicationStatus())
							+ "\n" + (doc.getDocumentData() == null ? "" : doc.getDocumentData().getDocumentText()));
				}
				firePropertyChange(PROPERTY_STATUS, PROPERTY_STATUS_FINISHED);
			} catch (Exception e) {
				e.printStackTrace();
				firePropertyChange(PROPERTY_STATUS, PROPERTY_STATUS_FAILED);
			} finally {
				// In finally, so cleanup runs after a result, a "No document found." message or a
				// failure.
				destroy();
			}
		}
	}
}
