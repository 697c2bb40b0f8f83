/*
 * Runs the HL7 import controller on a daemon thread against a temporary folder and a freshly made
 * caties_server_hl7 database. It waits until an execution row is closed, then checks the folder,
 * the hl7_pathology_report rows and the identified patients, reports and sections. All settings
 * are system properties set before the thread starts. The first test copies a four-message file
 * from the classpath; the second writes a one-message file whose OBR carries a single time.
 */
package edu.jalvanex.opi.caBIG.caTIES.server;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

/**
 * Job: the HL7 import daemon takes an HL7 file of four messages (two patients, one report sent again amended)
 * from its folder into the private database, and moves the file to PROCESSED.
 */
public class CaTIES_HL7ImportPipeControllerTest {
    /**
     * Reads the first column of the first row. A query with no rows makes getString throw, since
     * the result of next is not checked.
     */
    public static String one(Statement db, String sql) throws Exception {
        ResultSet rs = db.executeQuery(sql);
        rs.next();
        return rs.getString(1);
    }

    /**
     * count(*) > 0 yields 1 or 0. Any error, such as the execution table not existing yet, counts
     * as not finished.
     */
    static boolean finished(Statement db) {
        try {
            return "1".equals(one(db, "select count(*) > 0 from execution where end_time is not null"));
        } catch (Exception x) {
            return false;
        }
    }

    /** The importer's daemon on the folder, until its run is logged. */
    private static void importFolder(Statement db, File home) throws Exception {
        System.setProperty("caties_2_0.hibernate.private.cfg", "/caties_server_hl7.cfg.xml");
        System.setProperty("caties_2_0.hl7importer.directory.home", home.getPath());
        System.setProperty("caties_2_0.hl7importer.sleepsize", "600000");
        // The controller runs on a daemon thread so it cannot keep the JVM alive after the tests.
        Thread daemon = new Thread(new CaTIES_HL7ImportPipeController());
        daemon.setDaemon(true);
        daemon.start();
        // Waits at most 120 times 500 ms, one minute. A timeout does not fail here, so a slow
        // import shows up as failed assertions later.
        for (int i = 0; i < 120 && !finished(db); i++)
            Thread.sleep(500);
    }

    @Test
    public void importsTheReportsPatientsAndSections() throws Exception {
        Statement db = DataToolsTest.database("caties_server_hl7");
        File home = Files.createTempDirectory("caties-hl7").toFile();
        Files.copy(Paths.get(getClass().getResource("/hl7/reports.hl7").toURI()), new File(home, "reports.hl7").toPath());
        importFolder(db, home);
        // The source file is gone from the folder, which now holds only PROCESSED.
        assertEquals("[PROCESSED]", java.util.Arrays.toString(home.list()));
        assertEquals("[reports.hl7]", java.util.Arrays.toString(new File(home, "PROCESSED").list()));
        // the amended S07-1002 replaces the first one
        assertEquals("3 3", one(db, "select concat(count(*), ' ', sum(status = 'PROCESSED')) from hl7_pathology_report"));
        assertEquals("2007-01-20 08:00:00.0", one(db, "select report_date_time from hl7_pathology_report where accession_number = 'S07-1002'"));
        // concat_ws skips nulls, so ifnull shows the missing middle name as - and keeps each
        // patient's fields aligned.
        assertEquals("Doe Jane Q 1960-03-12 Female White Not Hispanic or Latino 123456789 MRN1001, Roe John - 1945-11-03 Male"
                + " Black or African American Hispanic or Latino 987654321 MRN1002", one(db, "select group_concat(concat_ws(' ', last_name,"
                + " first_name, ifnull(middle_name, '-'), date(birth_date), gender, race, ethnicity, social_security_number,"
                + " medical_record_number) order by last_name separator ', ') from identified_patient"));
        // Lists each report with its patient's last name and its number of sections: three, two
        // and one.
        assertEquals("S07-1001 Doe 3, S07-1002 Roe 2, S07-1003 Doe 1", one(db, "select group_concat(concat_ws(' ', r.accession_number,"
                + " p.last_name, (select count(*) from identified_section s where s.identified_pathology_report_id = r.id))"
                + " order by r.accession_number separator ', ') from identified_pathology_report r join identified_patient p"
                + " on p.id = r.identified_patient_id"));
        // order by id limit 1 picks the first such section stored.
        assertEquals("Skin, left arm, excision:\nBenign compound nevus.", one(db, "select document_fragment from identified_section"
                + " where name = 'FINAL DIAGNOSIS' order by id limit 1"));
        assertEquals("Immunohistochemistry\n\n[Procedure Interpretation]\nMelan-A highlights nevus cells.\n[Procedure Result]\nPositive.\n",
                one(db, "select document_fragment from identified_section where name = 'PNAME'"));
        assertEquals("Colon, biopsy: tubular adenoma, amended: no high-grade dysplasia.", one(db, "select s.document_fragment from"
                + " identified_section s join identified_pathology_report r on r.id = s.identified_pathology_report_id"
                + " where r.accession_number = 'S07-1002' and s.name = 'FINAL DIAGNOSIS'"));
        // The finished execution must belong to an application with the controller's name and
        // revision 1.0.
        assertEquals(CaTIES_HL7ImportPipeController.name + " 1.0", one(db, "select concat_ws(' ', a.name, a.revision) from application a"
                + " join execution e on e.application_id = a.id where e.end_time is not null"));
    }

    @Test
    public void theLastReportWithNoReportDateTakesItsCollectionDate() throws Exception {
        Statement db = DataToolsTest.database("caties_server_hl7");
        File home = Files.createTempDirectory("caties-hl7").toFile();
        // Files.write puts each segment on its own line, using the platform line separator.
        Files.write(new File(home, "reports.hl7").toPath(), java.util.Arrays.asList(
                "MSH|^~\\&|CoPath|Northbrook|CaTIES|Northbrook|200701150830||ORU^R01|MSG00001|P|2.3",
                "PID|1||MRN1001^^^NB||Doe^Jane^Q||19600312|F||2106-3|12 Main St^^Pittsburgh^PA^15213||||||||123456789|||2186-5",
                "OBR|1||S07-1001^CoPath|88305^Surgical pathology^CPT|||200701121015||||||||||||||||||F",
                "OBX|1|TX|FINAL DIAGNOSIS||Benign compound nevus.||||||F"));
        importFolder(db, home);
        // The report date is the OBR's one time, 200701121015, read as 2007-01-12 10:15.
        assertEquals("2007-01-12 10:15:00.0", one(db, "select report_date_time from hl7_pathology_report where accession_number = 'S07-1001'"));
    }
}
