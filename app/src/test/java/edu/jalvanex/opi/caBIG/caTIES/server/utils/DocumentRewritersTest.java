/*
 * Runs two maintenance jobs, CaTIES_DocumentTextCleaner and CaTIES_C9ToCLReplacer, on a throwaway
 * MySQL database. reports() creates it with a public pathology_report table and a private
 * identified_pathology_report table. Both Hibernate configuration properties name the same file,
 * so public and private work reach this one database. Each test fills rows with SQL, runs a job,
 * reads the result back with plain queries and drops the database so the next test can create it
 * again.
 */
package edu.jalvanex.opi.caBIG.caTIES.server.utils;

import static edu.jalvanex.opi.caBIG.caTIES.server.CaTIES_HL7ImportPipeControllerTest.one;
import static org.junit.Assert.assertEquals;

import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

import edu.jalvanex.opi.caBIG.caTIES.server.DataToolsTest;
import edu.jalvanex.opi.caBIG.common.CaBIG_LobUtilities;

/** Jobs: the document text cleaner and the C9-to-CL replacer, on rows made here. */
public class DocumentRewritersTest {
    /**
     * Sets both configuration properties and makes the two tables; the caller uses the returned
     * statement and drops the database when done.
     */
    static Statement reports() throws Exception {
        System.setProperty("caties.hibernate.public.cfg", "caties_server_utils.cfg.xml");
        System.setProperty("caties.hibernate.private.cfg", "caties_server_utils.cfg.xml");
        Statement db = DataToolsTest.database("caties_server_utils");
        // Only the replacer test fills DOCUMENT_BINARY; the cleaner tests work on DOCUMENT_TEXT.
        db.executeUpdate("create table pathology_report (ID bigint primary key, DOCUMENT_TEXT mediumtext, DOCUMENT_BINARY mediumblob)");
        db.executeUpdate("create table identified_pathology_report (ID bigint primary key, DOCUMENT_TEXT mediumtext)");
        return db;
    }

    @Test
    public void cleanerBlanksTheControlCharacters() throws Exception {
        Statement db = reports();
        // char(7) and char(29) each become a space, so A, bell, B, group separator comes out as "A
        // B ".
        db.executeUpdate("insert into pathology_report (ID, DOCUMENT_TEXT) values (1, concat('A', char(7), 'B', char(29)))");
        // The form feed becomes a space but the tab is kept, giving "C \tD".
        db.executeUpdate("insert into identified_pathology_report values (1, concat('C', char(12), char(9), 'D'))");
        System.setProperty("caties.cleaner.cleanPublic", "true");
        System.setProperty("caties.cleaner.cleanPrivate", "true");
        new CaTIES_DocumentTextCleaner().run();
        assertEquals("A B ", one(db, "select DOCUMENT_TEXT from pathology_report"));
        assertEquals("C \tD", one(db, "select DOCUMENT_TEXT from identified_pathology_report"));
        // Dropped so the next test's reports() can create the database again.
        db.executeUpdate("drop database caties_server_utils");
    }

    @Test
    public void cleanerGoesOnPastAReportWithNoText() throws Exception {
        Statement db = reports();
        // The null text in row 1 must not stop the cleaner before it reaches row 2.
        db.executeUpdate("insert into identified_pathology_report values (1, null), (2, concat('E', char(0), 'F'))");
        // cleanPublic is cleared because this test fills only the private table.
        System.clearProperty("caties.cleaner.cleanPublic");
        System.setProperty("caties.cleaner.cleanPrivate", "true");
        new CaTIES_DocumentTextCleaner().run();
        // The NUL character between E and F becomes a space.
        assertEquals("E F", one(db, "select DOCUMENT_TEXT from identified_pathology_report where ID = 2"));
        db.executeUpdate("drop database caties_server_utils");
    }

    @Test
    public void replacerRewritesC9ToCLAndDropsItsStagingTable() throws Exception {
        Statement db = reports();
        java.sql.PreparedStatement insert = db.getConnection().prepareStatement("insert into pathology_report (ID, DOCUMENT_BINARY) values (?, ?)");
        insert.setInt(1, 1);
        // Stored as the bytes of the encoded LOB string, the form that decodeLob reads back.
        insert.setBytes(2, CaBIG_LobUtilities.encodeLob("<Code>C9</Code><Code>C9x</Code>").getBytes());
        insert.executeUpdate();
        insert.setInt(1, 2);
        insert.setBytes(2, CaBIG_LobUtilities.encodeLob("<Code>C3</Code>").getBytes());
        insert.executeUpdate();
        new CaTIES_C9ToCLReplacer().run();
        ResultSet rs = db.executeQuery("select DOCUMENT_BINARY from pathology_report order by ID");
        rs.next();
        // Every C9 is rewritten, including the one at the start of C9x.
        assertEquals("<Code>CL</Code><Code>CLx</Code>", CaBIG_LobUtilities.decodeLob(rs.getBytes(1)));
        rs.next();
        // Codes other than C9 are left as they were.
        assertEquals("<Code>C3</Code>", CaBIG_LobUtilities.decodeLob(rs.getBytes(1)));
        // The staging table temppr must be gone after the run.
        assertEquals("0", one(db, "select count(*) from information_schema.TABLES where TABLE_SCHEMA = 'caties_server_utils' and TABLE_NAME = 'temppr'"));
        db.executeUpdate("drop database caties_server_utils");
    }
}
