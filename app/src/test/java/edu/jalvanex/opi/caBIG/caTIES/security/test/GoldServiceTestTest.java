/*
 * Builds the caCORE transfer schema in a fresh database and adds two patients and three reports.
 * It maps the grid data service handle to that database through a system property, runs
 * GoldServiceTest's main and checks its logged result. Only the first patient's two reports may
 * appear.
 */
package edu.jalvanex.opi.caBIG.caTIES.security.test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.jalvanex.opi.caBIG.caTIES.server.DataToolsTest;
import edu.jalvanex.opi.caBIG.caTIES.services.caTIES_EvsMMTx.EvsMMTxServiceTest;

import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Statement;

import org.junit.Test;

/** GoldServiceTest's caBIG query, through the grid data service, finds the reports of its patient. */
public class GoldServiceTestTest {
    private static final String DATABASE = "ties_grid_cacore";

    @Test
    public void caBIGQueryFindsThePatientsReports() throws Exception {
        Statement s = DataToolsTest.database(DATABASE);
        // Lines starting with -- are dropped first, with (?m) making ^ and $ match per line; the
        // script is then split at each semicolon. So no statement may hold a semicolon inside a
        // literal.
        for (String table : new String(Files.readAllBytes(Paths.get("../002_caBIG/src/main/resources/sql/caTIES_caCORE_transfer.sql")),
                StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "").split(";")) {
            // Skips the blank piece after the last semicolon.
            if (table.trim().length() > 0) {
                s.execute(table);
            }
        }
        s.execute("insert into patient (ID, GENDER) values ('00066221-23b2-11da-8508-c32bd48fb6b0', 'F'), ('p2', 'M')");
        // r1 and r2 belong to the first patient, r3 to p2.
        s.execute("insert into pathology_report (ID, PATIENT_ID, ACCESSION_NUMBER) values "
            + "('r1', '00066221-23b2-11da-8508-c32bd48fb6b0', 'S05-1'), ('r2', '00066221-23b2-11da-8508-c32bd48fb6b0', 'S05-2'), ('r3', 'p2', 'S05-3')");
        s.getConnection().close();

        System.setProperty("ogsadai.handle.http://caties.example/ogsa/services/cagrid/caTIES",
            "jdbc:mysql://127.0.0.1:3306/" + DATABASE + "?user=caties&password=caties");
        StringWriter log = EvsMMTxServiceTest.capture(GoldServiceTest.class);
        GoldServiceTest.main(new String[0]);

        String result = log.toString();
        assertTrue(result, result.contains("<caBIGXMLQueryResult name=\"MyQueryTest1\">"));
        assertTrue(result, result.contains("ACCESSION_NUMBER=\"S05-1\" ID=\"r1\""));
        assertTrue(result, result.contains("ACCESSION_NUMBER=\"S05-2\" ID=\"r2\""));
        // Searches the whole log, so r3 must not appear anywhere in it.
        assertFalse(result, result.contains("r3"));
    }
}
