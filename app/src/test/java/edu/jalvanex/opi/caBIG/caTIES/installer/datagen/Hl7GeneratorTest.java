/*
 * Tests the HL7 test-data generator end to end. It fills a scratch database with two identified
 * patients and their documents, checks the Gaussian parameters the cache samples from them, runs
 * the generator's main against the same database, and checks the HL7 file and the section file it
 * writes. The HL7 file is then moved into a folder watched by the HL7 import pipeline, which runs
 * on a daemon thread. The resulting private database is polled until an execution finishes, and
 * its imported reports and patients must match what was generated. A second test checks the age
 * computation on its own.
 */
package edu.jalvanex.opi.caBIG.caTIES.installer.datagen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_DateTimeUtils;
import edu.jalvanex.opi.caBIG.caTIES.connector.CaTIES_DataSourceManager;
import edu.jalvanex.opi.caBIG.caTIES.installer.CaTIES_InstallerDatabaseUtils;
import edu.jalvanex.opi.caBIG.caTIES.installer.InstallerFixture;
import edu.jalvanex.opi.caBIG.caTIES.server.CaTIES_HL7ImportPipeController;

import java.io.File;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.List;

import org.junit.Test;

/**
 * The HL7 test-data generator, from its main, with its Gaussian parameters sampled from a
 * database of identified patients of its own; the HL7 import pipeline then imports what it wrote.
 */
public class Hl7GeneratorTest {

	private static final String URL = "jdbc:mysql://127.0.0.1:3306/caties_installer_hl7";

	@Test
	public void writesPatientsAndSectionsThatThePipelineImports() throws Exception {
		// The database work shares fixed MySQL names with other installer tests, so it runs under
		// the cross-process lock, which is released when the block ends.
		try (FileLock lock = InstallerFixture.lockDatabases()) {
			run();
		}
	}

	@Test
	public void agesThePatientByTheBirthdayAcrossLeapYears() throws Exception {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		// The later date comes first: 2000-03-01 to 2001-03-01 is one full year, while 2001-03-02
		// to 2004-03-01 falls a day short of the third birthday despite the 2004 leap day, giving
		// 2.
		assertEquals(1, CaTIES_DateTimeUtils.computeAgeAtAcquisition(day.parse("2001-03-01"), day.parse("2000-03-01")));
		assertEquals(2, CaTIES_DateTimeUtils.computeAgeAtAcquisition(day.parse("2004-03-01"), day.parse("2001-03-02")));
	}

	private void run() throws Exception {
		try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306", "caties", "caties")) {
			conn.createStatement().execute("DROP DATABASE IF EXISTS caties_installer_hl7");
			conn.createStatement().execute("CREATE DATABASE caties_installer_hl7");
		}
		// Opening a data source manager with "create" and destroying it at once lays the schema
		// into the empty database, which the raw inserts below need.
		CaTIES_InstallerDatabaseUtils.makeDataSourceManager(URL, "caties", "caties", "create", CaTIES_DataSourceManager.MODE.CLIENT)
				.destroy();
		try (Connection conn = DriverManager.getConnection(URL, "caties", "caties")) {
			conn.createStatement().execute("INSERT INTO IDENT_PATIENT (ID, BIRTH_DATE) VALUES (1, '1940-01-01'), (2, '1960-01-01')");
			conn.createStatement().execute("INSERT INTO IDENT_DOCUMENT (ID, PATIENT_ID, EVENT_DATE_TIME) VALUES"
					+ " (1, 1, '1980-01-01'), (2, 1, '1980-01-11'), (3, 2, '1990-01-01'), (4, 2, '1990-01-31')");
		}
		CaTIES_DataSourceManager dsm = new CaTIES_DataSourceManager();
		dsm.setHibernateConnectionUrl(URL);
		dsm.setHibernateUserName("caties");
		dsm.setHibernateUserPassword("caties");
		GuassianParameterCache cache = new GuassianParameterCache();
		cache.setDatastoreManager(dsm);
		cache.setSampling(true);
		cache.initialize();
		// initialize reads the rows through dsm, so dsm is destroyed only after it.
		dsm.destroy();
		// births 20 years apart around 1950; diagnoses after 40 and 30 years; follow-ups of 10 and 30 days
		assertEquals(712223, cache.getAvgBirthDate().intValue());
		// The births 1940-01-01 and 1960-01-01 lie 7305 days apart; the sample standard deviation
		// of two values is their gap divided by √2, and 7305 / 1.414 ≈ 5165.
		assertEquals(5165, cache.getStdBirthDate().intValue());
		// Days to the first document are 14610 for patient 1 and 10958 for patient 2, which
		// average to 12784.
		assertEquals(12784, cache.getAvgTimeToDiagnosis().intValue());
		assertEquals(20, cache.getAvgTimeToFollowUp().intValue());
		// Follow-ups of 10 and 30 days have a mean of 20 and a sample deviation of √200 ≈ 14.1,
		// truncated to 14.
		assertEquals(14, cache.getStdTimeToFollowUp().intValue());

		File dir = Files.createTempDirectory("caties_hl7").toFile();
		File hl7 = new File(dir, "patients.hl7");
		File sections = new File(dir, "sections.txt");
		Hl7Generator.main(new String[] { "-numberOfPatients", "3", "-eventsPerPatient", "2", "-hibernateConnectionUrl", URL,
				"-hibernateUserName", "caties", "-hibernateUserPassword", "caties", "-hl7OutputFilePath", hl7.getPath(),
				"-sectionBootStrapFilePath", sections.getPath() });

		List<String> sectionLines = Files.readAllLines(sections.toPath());
		assertEquals("Clinical History | CDX | PATHOLOGY | true | true | false", sectionLines.get(0));
		assertEquals(9, sectionLines.size());
		String text = new String(Files.readAllBytes(hl7.toPath()), "UTF-8");
		// Three patients are requested, so the generated names run from patient_exri_500 to
		// patient_exri_502, and 503 must not appear.
		assertTrue(text.contains("|patient_exri_500^patient_exri_500^patient_exri_500|"));
		assertTrue(text.contains("|patient_exri_502^"));
		assertTrue(!text.contains("|patient_exri_503^"));
		assertTrue(text.contains("|888776666\n"));
		assertTrue(text.contains("\nOBX|1|TX|FIN|pmc"));
		// the HL7 import pipeline takes the file from its folder into a private (v4) database
		int messages = text.split("\nMSH\\|", -1).length - 1;
		try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306", "caties", "caties")) {
			conn.createStatement().execute("DROP DATABASE IF EXISTS caties_installer_hl7v4");
		}
		File home = new File(dir, "hl7");
		home.mkdirs();
		Files.move(hl7.toPath(), new File(home, "patients.hl7").toPath());
		// These properties point the pipeline at its own Hibernate configuration and at the folder
		// holding the file.
		System.setProperty("caties_2_0.hibernate.private.cfg", "/caties_installer_hl7v4.cfg.xml");
		System.setProperty("caties_2_0.hl7importer.directory.home", home.getPath());
		System.setProperty("caties_2_0.hl7importer.sleepsize", "600000");
		Thread daemon = new Thread(new CaTIES_HL7ImportPipeController());
		// A daemon thread cannot keep the JVM alive once the test ends, and the pipeline is not
		// stopped in any other way.
		daemon.setDaemon(true);
		daemon.start();
		// createDatabaseIfNotExist lets this connection open before the pipeline has made the
		// database.
		try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/caties_installer_hl7v4?createDatabaseIfNotExist=true",
				"caties", "caties"); Statement st = conn.createStatement()) {
			// Waits up to 120 × 500 ms, one minute, for the pipeline to take the file out of the
			// folder.
			for (int i = 0; i < 120 && new File(home, "patients.hl7").exists(); i++)
				Thread.sleep(500);
			ResultSet rs = null;
			// Then waits up to another minute for a finished execution row; queries fail while the
			// table does not exist yet, and those errors are ignored so polling continues.
			for (int i = 0; i < 120; i++, Thread.sleep(500)) {
				try {
					rs = st.executeQuery("SELECT COUNT(*) FROM execution WHERE end_time IS NOT NULL");
					if (rs.next() && rs.getInt(1) > 0)
						break;
				} catch (java.sql.SQLException notYet) {
				}
			}
			rs = st.executeQuery("SELECT COUNT(*), COUNT(DISTINCT identified_patient_id) FROM identified_pathology_report");
			rs.next();
			// Each HL7 message becomes one report, and the three generated patients stay distinct.
			assertEquals(messages, rs.getInt(1));
			assertEquals(3, rs.getInt(2));
			rs = st.executeQuery("SELECT MIN(last_name), MAX(last_name) FROM identified_patient");
			rs.next();
			// The MIN and MAX of the surnames give the first and last generated patients.
			assertEquals("patient_exri_500 patient_exri_502", rs.getString(1) + " " + rs.getString(2));
		}
	}
}
