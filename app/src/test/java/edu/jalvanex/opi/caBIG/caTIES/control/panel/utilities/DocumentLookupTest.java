/*
 * Saves one report and runs the lookup panel twice: first with the UUID field filled, then with
 * the UUID cleared and the numeric ID set. Form edits are made inside Callables passed to edt, and
 * each run's output is read back from the panel's text area.
 */
package edu.jalvanex.opi.caBIG.caTIES.control.panel.utilities;

import static edu.jalvanex.opi.caBIG.caTIES.control.panel.utilities.ControlPanelFixture.edt;
import static edu.jalvanex.opi.caBIG.caTIES.control.panel.utilities.ControlPanelFixture.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.IdentifiedDocumentImpl;

import java.util.concurrent.Callable;

import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * Job: the Document Lookup tab finds a document by its UUID, then by its ID, and shows it.
 */
public class DocumentLookupTest {

	@Test
	public void findsADocumentByUuidAndById() throws Exception {
		ControlPanelFixture fx = new ControlPanelFixture().openDatabases();
		try {
			final IdentifiedDocumentImpl iddoc = fx.report("Ed", "Ruiz", "M-9", "S-9", "IDLING", "Looked-up report text.");
			// The public copy's id, which the panel prints as "Document ID" and which the second
			// run searches by.
			final long id = fx.copyOf(iddoc.getDeidentifiedId()).getId();
			final DocumentLookup panel = ControlPanelFixture.load(new DocumentLookup(fx.conf));
			edt(new Callable<Object>() {
				public Object call() {
					find(panel, JTextField.class, DocumentLookup.SETTING_UUID).setText(iddoc.getDeidentifiedId());
					return null;
				}
			});
			assertEquals("Finished", ControlPanelFixture.run(panel));
			String shown = find(panel, JTextArea.class, null).getText();
			// The public copy's line gives its id, UUID and status.
			assertTrue(shown, shown.contains("Document ID: " + id + ", UUID: " + iddoc.getDeidentifiedId() + ", Status: IDLING"));
			// The identified report's line is followed by a newline and then the report text.
			assertTrue(shown, shown.contains("Identified document ID: " + iddoc.getId() + ", Status: IDLING\nLooked-up report text.\n"));

			edt(new Callable<Object>() {
				public Object call() {
					// The UUID is cleared so that the second run can only find the document by its
					// ID, and the text area is emptied so the check below sees only that run's
					// output.
					find(panel, JTextField.class, DocumentLookup.SETTING_UUID).setText("");
					find(panel, JSpinner.class, DocumentLookup.SETTING_ID).setValue(id);
					find(panel, JTextArea.class, null).setText("");
					return null;
				}
			});
			assertEquals("Finished", ControlPanelFixture.run(panel));
			assertTrue(find(panel, JTextArea.class, null).getText().contains("Document ID: " + id + ", UUID: " + iddoc.getDeidentifiedId()));
		} finally {
			fx.close();
		}
	}
}
