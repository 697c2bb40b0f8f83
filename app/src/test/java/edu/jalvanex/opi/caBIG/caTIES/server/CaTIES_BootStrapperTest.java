package edu.jalvanex.opi.caBIG.caTIES.server;

import static org.junit.Assert.assertEquals;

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
}
