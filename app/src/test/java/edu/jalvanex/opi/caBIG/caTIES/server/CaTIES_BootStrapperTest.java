package edu.jalvanex.opi.caBIG.caTIES.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.Test;

/**
 * Job: the Oracle bootstrapper through the OGSA-DAI GT3 stand-in. No Oracle here: its factory handle maps to
 * MariaDB in Oracle mode, where all its SQL but the public synonyms runs, into the schema (database) CATIES.
 */
public class CaTIES_BootStrapperTest {
    @Test
    public void createsTheOracleSchemaThroughTheGridDataService() throws Exception {
        String url = CaTIES_MySqlBootStrapperTest.URL;
        try (Connection c = DriverManager.getConnection(url)) {
            c.createStatement().executeUpdate("CREATE DATABASE IF NOT EXISTS CATIES");
        }
        System.setProperty("registry.handle", "http://localhost/ogsa/services/ogsadai/DAIServiceGroupRegistry");
        System.clearProperty("ogsadai.handle.http://localhost/ogsa/services/caTIES/MySqlGDSF");
        System.setProperty("ogsadai.handle.http://localhost/ogsa/services/caTIES/OracleGDSF", url + "&sessionVariables=sql_mode=ORACLE");
        // a second run finds every table, so its drops all run before the creates
        CaTIES_BootStrapper.main(new String[0]);
        CaTIES_BootStrapper.main(new String[0]);
        assertEquals(21, CaTIES_MySqlBootStrapperTest.count("select count(*) from CATIES.CATIES_TABLES t join information_schema.TABLES i"
                + " on binary i.TABLE_SCHEMA = 'CATIES' and binary i.TABLE_NAME = t.NAME"));
        try (Connection c = DriverManager.getConnection(url)) {
            c.createStatement().executeUpdate("DROP DATABASE CATIES");
        }
    }

    @Test
    public void aRunOnAPartialSchemaReplacesTheTablesLeftOver() throws Exception {
        String url = CaTIES_MySqlBootStrapperTest.URL;
        try (Connection c = DriverManager.getConnection(url)) {
            c.createStatement().executeUpdate("DROP DATABASE IF EXISTS CATIES");
            c.createStatement().executeUpdate("CREATE DATABASE CATIES");
            c.createStatement().executeUpdate("CREATE TABLE CATIES.CATIES_SPR (OID VARCHAR(45))");
        }
        System.setProperty("registry.handle", "http://localhost/ogsa/services/ogsadai/DAIServiceGroupRegistry");
        System.clearProperty("ogsadai.handle.http://localhost/ogsa/services/caTIES/MySqlGDSF");
        System.setProperty("ogsadai.handle.http://localhost/ogsa/services/caTIES/OracleGDSF", url + "&sessionVariables=sql_mode=ORACLE");
        // CATIES_TABLES, dropped first, is missing; the old CATIES_SPR is dropped all the same and made anew
        CaTIES_BootStrapper.main(new String[0]);
        int columns = CaTIES_MySqlBootStrapperTest.count("select count(*) from information_schema.COLUMNS"
                + " where binary TABLE_SCHEMA = 'CATIES' and binary TABLE_NAME = 'CATIES_SPR'");
        try (Connection c = DriverManager.getConnection(url)) {
            c.createStatement().executeUpdate("DROP DATABASE CATIES");
        }
        assertTrue(columns > 1);
    }
}
