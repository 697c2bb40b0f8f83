/*
 * Tests three data tools, each against a MariaDB database made by database(), a helper other tests
 * in these packages also call. The archive generator fills a table from test cases named by a
 * property. The formatter rewrites the SPR text in place. The loader's queries are checked only
 * through its debug log, because this server cannot run them.
 */
package edu.jalvanex.opi.caBIG.caTIES.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

/** Jobs: the archive generator, the formatter and the CoPath loader, each on a database made here. */
public class DataToolsTest {
    static final String SERVER = "jdbc:mysql://127.0.0.1:3306/";

    /**
     * Drops any database of that name and makes it anew, then sets it as the connection's catalog
     * so unqualified table names resolve there. The name goes into the SQL as is. The caller owns
     * the returned statement's connection.
     */
    public static Statement database(String name) throws Exception {
        Connection c = DriverManager.getConnection(SERVER + "?user=caties&password=caties");
        c.createStatement().executeUpdate("drop database if exists " + name);
        c.createStatement().executeUpdate("create database " + name);
        c.setCatalog(name);
        return c.createStatement();
    }

    @Test
    public void archiveGeneratorInsertsTheSectionedReportsForEachPatient() throws Exception {
        // SQL Server's [column] names run on MariaDB in its MSSQL mode
        Statement db = database("caties_server_archive");
        // Two columns are named by numbers that also mark sections in the report text below.
        db.executeUpdate("create table penn_reports (patient_name varchar(45), uphsmrnum varchar(45), date_of_birth date,"
                + " gender char(1), race char(1), accessionnum varchar(45), order_date date, collected_date date,"
                + " `8006603` text, `8000036` text)");
        File cases = File.createTempFile("caties-cases", ".xml");
        try (FileWriter w = new FileWriter(cases)) {
            // The checks expect the text after 8006603 and the text after 8000036, each ending
            // before the next marker.
            w.write("<Reports><Report><Report_Text>8006603 Final diagnosis: benign nevus. 8000036 Gross: a 2 mm nodule."
                    + " 8000066 Signed out.</Report_Text></Report></Reports>");
        }
        System.setProperty("acquisition.src.db.driver", "com.mysql.jdbc.Driver");
        System.setProperty("acquisition.src.url", SERVER + "caties_server_archive?sessionVariables=sql_mode=MSSQL");
        System.setProperty("acquisition.src.user", "caties");
        System.setProperty("acquisition.src.password", "caties");
        System.setProperty("acquisition.src.table.name", "penn_reports");
        System.setProperty("archive.generator.test.cases", cases.getPath());
        CaTIES_ArchiveGenerator.main(new String[0]);
        ResultSet rs = db.executeQuery("select count(*), max(`8006603`), max(`8000036`) from penn_reports");
        rs.next();
        assertEquals(198, rs.getInt(1));
        // trim ignores any whitespace left around the stored section.
        assertEquals("Final diagnosis: benign nevus.", rs.getString(2).trim());
        assertEquals("Gross: a 2 mm nodule.", rs.getString(3).trim());
        db.executeUpdate("drop database caties_server_archive");
    }

    @Test
    public void formatterStripsBoldAndBreaksAndMarksTheReportsPending() throws Exception {
        Statement db = database("caties_server_formatter");
        db.executeUpdate("create table caties_spr (OID varchar(45), SPR mediumtext, CODER_VERSION varchar(25))");
        // The row with a null SPR must not stop the run; only row 1 is checked.
        db.executeUpdate("insert into caties_spr values ('0', null, 'v1')");
        db.executeUpdate("insert into caties_spr values ('1', '<b>FINAL DIAGNOSIS</b> <br> Benign.<br>End', 'v1')");
        // Arguments are host, database and table, then the credentials.
        new Formatter("127.0.0.1", "caties_server_formatter", "caties_spr", "caties", "caties").runFormatter();
        ResultSet rs = db.executeQuery("select SPR, CODER_VERSION from caties_spr where OID = '1'");
        rs.next();
        // Bold tags are removed and each <br> becomes a newline, with the spaces around the first
        // one gone: <b>FINAL DIAGNOSIS</b> <br> Benign.<br>End gives FINAL DIAGNOSIS, Benign. and
        // End on three lines.
        assertEquals("FINAL DIAGNOSIS\nBenign.\nEnd", rs.getString(1));
        // The formatted row's CODER_VERSION is reset from v1 to PENDING.
        assertEquals("PENDING", rs.getString(2));
        db.executeUpdate("drop database caties_server_formatter");
    }

    @Test
    public void coPathLoaderSendsItsSybaseQueries() {
        // No Sybase here: its settings point at MariaDB, which connects but can't run the three-part names
        System.setProperty("copath.sybase.driver", "com.mysql.jdbc.Driver");
        // The URL names no database; the queries use three-part names.
        System.setProperty("copath.sybase.url", SERVER + "?sessionVariables=sql_mode=MSSQL");
        StringWriter log = new StringWriter();
        Logger logger = Logger.getLogger(CaTIES_CoPathLoader.class);
        logger.setLevel(Level.DEBUG);
        logger.addAppender(new WriterAppender(new SimpleLayout(), log));
        CaTIES_CoPathLoader.main(new String[] {"oracle", "oracle", "caties", "caties"});
        String text = log.toString();
        assertTrue(text, text.contains("Query: SELECT \"govt_num\" FROM sur.dbo.r_pat_demograph where \"govt_num\" = '000-00-0000'"));
        // Each query's failure is expected and logged, with the exception's class name run
        // straight on after the message.
        assertTrue(text.contains("An exception occurred.com.mysql.jdbc.exceptions.jdbc4.MySQLSyntaxErrorException"));
        // The count query is still sent after the first one fails.
        assertTrue(text.contains("Query: SELECT count(*) as theCount FROM sur.dbo.r_pat_demograph"));
    }
}
