/*
 * Each test starts from two fresh reports: one whose text repeats its patient's name, record
 * number and accession, and one that holds none of them. settings fills the panel's form through
 * edt with a start id just below the first report's id, an optional action and one checked flag.
 * The first test runs the find action and then the scrub action on the same panel, checking text,
 * status and flags of both public copies. The second runs the name-only scrubber.
 */
package edu.jalvanex.opi.caBIG.caTIES.control.panel.utilities;

import static edu.jalvanex.opi.caBIG.caTIES.control.panel.utilities.ControlPanelFixture.edt;
import static edu.jalvanex.opi.caBIG.caTIES.control.panel.utilities.ControlPanelFixture.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DocumentImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.IdentifiedDocumentImpl;

import java.util.concurrent.Callable;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JSpinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Jobs: the HIPAA Scrubber and the Patient Name Scrubber tabs, on de-identified reports that still
 * hold their patient's name and ids.
 */
public class HIPAAScrubberUtilityTest {

	/**
	 * Holds the first name, the last name twice, and the same MRN and accession values that setUp
	 * passes to report.
	 */
	private static final String TEXT = "Patient Ann Lee (MRN M-7731, accession S08-4410) seen. Lee family history: none.";
	private ControlPanelFixture fx;
	private IdentifiedDocumentImpl leaky;
	private IdentifiedDocumentImpl clean;

	@Before
	public void setUp() throws Exception {
		fx = new ControlPanelFixture().openDatabases();
		leaky = fx.report("Ann", "Lee", "M-7731", "S08-4410", "IDLING", TEXT);
		clean = fx.report("Bo", "Chan", "M-7732", "S08-4411", "IDLING", "Benign tissue, no tumor.");
	}

	@After
	public void tearDown() throws Exception {
		fx.close();
	}

	/** Sets the form: process from the first report on, with this action and flags. */
	private void settings(final UtilityPanel panel, final String action, final String flag) throws Exception {
		edt(new Callable<Object>() {
			public Object call() {
				// One below the leaky report's id, so that report falls inside the processed
				// range.
				find(panel, JSpinner.class, HIPAAScrubberUtility.SETTING_START_ID).setValue(leaky.getId() - 1);
				// A null action leaves the combo box as it is; the name scrubber test passes null.
				if (action != null)
					find(panel, JComboBox.class, HIPAAScrubberUtility.SETTING_ACTION).setSelectedItem(action);
				// The flag is only ever set, never cleared, so a flag checked by an earlier call
				// on the same panel stays checked.
				find(panel, JCheckBox.class, flag).setSelected(true);
				return null;
			}
		});
	}

	@Test
	public void findFlagsThenFindAndScrubRewritesTheReportsHoldingIdentifiers() throws Exception {
		UtilityPanel panel = ControlPanelFixture.load(new UtilityPanel(new HIPAAScrubberUtility(fx.conf)));
		settings(panel, HIPAAScrubberUtility.SETTING_FIND, HIPAAScrubberUtility.SETTING_QUARANTINE);
		// Find leaves the text and status untouched and only quarantines the report that holds
		// identifiers; the clean report's flag is never set and stays null.
		assertEquals("Finished", ControlPanelFixture.run(panel));
		DocumentImpl doc = fx.copyOf(leaky.getDeidentifiedId());
		assertEquals(TEXT, doc.getDocumentData().getDocumentText());
		assertTrue(doc.getIsQuarantined());
		assertEquals("IDLING", doc.getApplicationStatus());
		assertNull(fx.copyOf(clean.getDeidentifiedId()).getIsQuarantined());

		settings(panel, HIPAAScrubberUtility.SETTING_SCRUB, HIPAAScrubberUtility.SETTING_REVIEW);
		assertEquals("Finished", ControlPanelFixture.run(panel));
		doc = fx.copyOf(leaky.getDeidentifiedId());
		// Each name word becomes **NAME** (the first name and both occurrences of the last name),
		// the MRN becomes **PATIENTID** and the accession becomes **RECORDID**.
		assertEquals("Patient **NAME** **NAME** (MRN **PATIENTID**, accession **RECORDID**) seen. **NAME** family history: none.",
				doc.getDocumentData().getDocumentText());
		// A scrubbed report moves to CODING, gets a last-deidentified stamp and, with the review
		// flag checked, is flagged for review.
		assertEquals("CODING", doc.getApplicationStatus());
		assertNotNull(doc.getLastDeidentified());
		assertTrue(doc.getIsFlaggedForReview());
		DocumentImpl untouched = fx.copyOf(clean.getDeidentifiedId());
		assertEquals("Benign tissue, no tumor.", untouched.getDocumentData().getDocumentText());
		assertEquals("IDLING", untouched.getApplicationStatus());
		// The clean report is neither rewritten nor flagged, so its review flag stays null.
		assertNull(untouched.getIsFlaggedForReview());
	}

	@Test
	public void patientNameScrubberScrubsNamesOnly() throws Exception {
		UtilityPanel panel = ControlPanelFixture.load(new UtilityPanel(new PatientNameScrubberUtility(fx.conf)));
		settings(panel, null, PatientNameScrubberUtility.SETTING_SCRUB);
		assertEquals("Finished", ControlPanelFixture.run(panel));
		DocumentImpl doc = fx.copyOf(leaky.getDeidentifiedId());
		// Only the names are replaced; the MRN and accession stay as written.
		assertEquals("Patient **NAME** **NAME** (MRN M-7731, accession S08-4410) seen. **NAME** family history: none.",
				doc.getDocumentData().getDocumentText());
		assertEquals("CODING", doc.getApplicationStatus());
		// The clean report is not moved to CODING.
		assertFalse("CODING".equals(fx.copyOf(clean.getDeidentifiedId()).getApplicationStatus()));
	}
}
