/*
 * Runs the control panel's launcher and checks the window it makes. Each test finds the frame by
 * title among the open frames, and tearDown disposes any that is still displayable, so one test's
 * window is not found by the next test. Swing work goes through the fixture's edt helper, which
 * queues a callable on the event thread and waits for its result. The main test builds an
 * installation with two pipelines and fresh databases, adds one report, then checks the tabs, the
 * database table and that saving a field writes the pipeline's properties file. The other tests
 * check the error for a folder without a configuration file, and a bare TabbedControlPanel's title
 * and message bar.
 */
package edu.jalvanex.opi.caBIG.caTIES.control.panel;

import static edu.jalvanex.opi.caBIG.caTIES.control.panel.utilities.ControlPanelFixture.edt;
import static edu.jalvanex.opi.caBIG.caTIES.control.panel.utilities.ControlPanelFixture.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import edu.jalvanex.opi.caBIG.caTIES.control.panel.configuration.ConfigurationPanel;
import edu.jalvanex.opi.caBIG.caTIES.control.panel.configuration.DatabaseDashboardPanel;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets.JMessageBar;
import edu.jalvanex.opi.caBIG.caTIES.control.panel.utilities.ControlPanelFixture;

import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

/**
 * Job: the control panel, started by its launcher on an installation, under a display.
 */
public class TIES_ControlPanelUILauncherTest {

	@After
	public void tearDown() throws Exception {
		// The lookup and dispose run on the event thread and tearDown waits for them.
		edt(new Callable<Object>() {
			public Object call() {
				JFrame frame = controlPanel();
				if (frame != null)
					frame.dispose();
				return null;
			}
		});
	}

	private static JFrame controlPanel() {
		for (Frame f : Frame.getFrames())
			if (f.isDisplayable() && "TIES Control Panel".equals(f.getTitle()))
				return (JFrame) f;
		return null;
	}

	@Test
	public void showsTabsForThePipelinesPresentTheDatabasesAndSavesSettings() throws Exception {
		// The installation holds only these two pipelines, plus freshly created TIES_PUBLIC and
		// TIES_PRIVATE databases.
		ControlPanelFixture fx = new ControlPanelFixture("HL7ImportPipeController", "IndexPipeController").openDatabases();
		try {
			// One report in status CODING, so the database dashboard has a status count to show.
			fx.report("Ann", "Lee", "M-1", "S-1", "CODING", "A report.");
			// The installation directory is the launcher's only argument.
			TIES_ControlPanelUILauncher.main(new String[] { fx.dir.getPath() });
			JFrame frame = edt(new Callable<JFrame>() {
				public JFrame call() {
					return controlPanel();
				}
			});
			JTabbedPane tabs = find(frame, JTabbedPane.class, null);
			List<String> titles = new ArrayList<String>();
			for (int i = 0; i < tabs.getTabCount(); i++)
				titles.add(tabs.getTitleAt(i));
			assertEquals(Arrays.asList("Databases", "Terminology", "HL7 Import", "Index", "HIPAA Scrubber", "Patient Name Scrubber",
					"Database Updater", "Document Lookup", "Data Cleanup", "Structured Data Loader"), titles);

			// The dashboard table is the first JTable inside DatabaseDashboardPanel; row 1 is
			// expected to be TIES_PUBLIC.
			JTable databases = find(find(frame, DatabaseDashboardPanel.class, null), JTable.class, null);
			assertEquals("TIES_PUBLIC", databases.getValueAt(1, 0));
			// The cell text is the assertion message, so a failure shows what the status column
			// held.
			assertTrue((String) databases.getValueAt(1, 2), ((String) databases.getValueAt(1, 2)).startsWith("Available"));
			assertTrue(((String) databases.getValueAt(2, 3)).contains("CODING: "));

			// Index 2 is "HL7 Import" in the tab list checked above.
			final ConfigurationPanel hl7 = (ConfigurationPanel) tabs.getComponentAt(2);
			final JTextField home = find(hl7, JTextField.class, "caties.hl7importer.directory.home");
			assertEquals(new File(fx.dir, "HL7").getPath(), home.getText());
			// The edit and the click both run on the event thread, and the file is read only after
			// edt returns.
			edt(new Callable<Object>() {
				public Object call() {
					home.setText("/data/hl7/inbox");
					ControlPanelFixture.button(hl7, "Save").doClick();
					return null;
				}
			});
			String saved = new String(Files.readAllBytes(new File(fx.dir,
					"pipelines/HL7ImportPipeController/classes/config/caTIES.properties").toPath()), "UTF-8");
			// The surrounding line ends match the whole "key = value" line; the second check shows
			// that a key the test did not edit is written too.
			assertTrue(saved.contains("\ncaties.hl7importer.directory.home = /data/hl7/inbox\n"));
			assertTrue(saved.contains("\ncaties.delimimporter.delimiter = |\n"));
		} finally {
			fx.close();
		}
	}

	@Test
	public void aFolderWithoutAConfigurationFileGetsTheLaunchersErrorAndNoWindow() throws Exception {
		PrintStream err = System.err;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		// stderr is replaced with an auto-flushing stream into a buffer and restored in finally,
		// even if main throws.
		System.setErr(new PrintStream(captured, true));
		try {
			// A new empty temporary directory has no configuration file in it.
			TIES_ControlPanelUILauncher.main(new String[] { Files.createTempDirectory("caties_control").toString() });
		} finally {
			System.setErr(err);
		}
		assertEquals("Could not load configuration file. The control panel should be run from the <tiesinstallation>/configuration directory.",
				captured.toString().trim());
		// No displayable control panel frame may exist after the error.
		assertNull(edt(new Callable<JFrame>() {
			public JFrame call() {
				return controlPanel();
			}
		}));
	}

	@Test
	public void aTabbedPanelShowsItsTitleAndMessages() throws Exception {
		TabbedControlPanel panel = edt(new Callable<TabbedControlPanel>() {
			public TabbedControlPanel call() {
				// The anonymous subclass sets a title and an error message in installTabs, and the
				// assertions below show that loadUI runs it.
				TabbedControlPanel panel = new TabbedControlPanel("Pipelines", null) {
					protected void installTabs() {
						setTitle("All pipelines");
						setMessage(JMessageBar.MSG_TYPE_ERROR, "Index stopped");
					}
				};
				panel.loadUI();
				return panel;
			}
		});
		// The title is the first JLabel under the panel; the message is the first JLabel inside
		// its JMessageBar.
		assertEquals("All pipelines", find(panel, JLabel.class, null).getText());
		assertEquals("Index stopped", find(find(panel, JMessageBar.class, null), JLabel.class, null).getText());
	}
}
