/*
 * Saves one report, writes a pipe-delimited file whose first data row names that report and whose
 * second row names no report, and runs the loader panel on it. The panel's summary text is
 * checked, and then the attribute values stored for the report are read back through a cleared
 * Hibernate session.
 */
package edu.jalvanex.opi.caBIG.caTIES.control.panel.utilities;

import static edu.jalvanex.opi.caBIG.caTIES.control.panel.utilities.ControlPanelFixture.edt;
import static edu.jalvanex.opi.caBIG.caTIES.control.panel.utilities.ControlPanelFixture.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.forms.editors.FileFieldEditor;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DocumentAttributeValueImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.IdentifiedDocumentImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import javax.swing.JTextArea;

import org.hibernate.Transaction;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.junit.Test;

/**
 * Job: the Structured Data Loader tab loads a delimited file into attribute values of the
 * identified documents its rows name.
 */
public class StructuredDataLoaderUtilityTest {

	@Test
	public void loadsTheValuesOfTheRowsThatNameADocument() throws Exception {
		ControlPanelFixture fx = new ControlPanelFixture().openDatabases();
		try {
			// A random record id, so the first data row matches only the report saved here.
			String recordId = "S-" + UUID.randomUUID();
			IdentifiedDocumentImpl iddoc = fx.report("Flo", "Park", "M-5", recordId, "IDLING", "Report.");
			final File data = new File(fx.dir, "grades.txt");
			// The header names the record-id column and two attributes. Row one gives grade 2 and
			// an empty stage; row two names a record no report has, giving "1 values" loaded and
			// "1 rows matched no document".
			Files.write(data.toPath(), ("RECORD_ID|TUMOR_GRADE|TUMOR_STAGE\n" + recordId + "|2|\nS-NONE|3|pT2\n").getBytes("UTF-8"));

			final UtilityPanel panel = ControlPanelFixture.load(new UtilityPanel(new StructuredDataLoaderUtility(fx.conf)));
			edt(new Callable<Object>() {
				public Object call() {
					find(panel, FileFieldEditor.class, StructuredDataLoaderUtility.SETTING_FILE).setValue(data);
					return null;
				}
			});
			assertEquals("Finished", ControlPanelFixture.run(panel));
			assertTrue(find(panel, JTextArea.class, null).getText().contains("Loaded 1 values from grades.txt; 1 rows matched no document."));

			// Clearing the session makes the query below read the stored rows rather than cached
			// objects.
			fx.pvt.clearSession();
			Transaction tx = fx.pvt.getSession().beginTransaction();
			@SuppressWarnings("unchecked")
			List<DocumentAttributeValueImpl> values = fx.pvt.getSession().createCriteria(DocumentAttributeValueImpl.class)
					.add(Restrictions.eq("identifiedDocument.id", iddoc.getId())).addOrder(Order.asc("id")).list();
			// Only one value is stored: the empty stage cell produced none.
			assertEquals(1, values.size());
			assertEquals("TUMOR_GRADE", values.get(0).getAttribute().getFullName());
			assertEquals("2", values.get(0).getShortValue());
			tx.commit();
		} finally {
			fx.close();
		}
	}
}
