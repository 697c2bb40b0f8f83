/*
 * Runs the MySQL bootstrapper's constructor once per argument against a MariaDB server, with the
 * registry and data service handles set as system properties. It checks the resulting CATIESPUBLIC
 * tables, the debug log, the grant and revoke of the caties user's rights from any host, and a
 * final drop. The log is captured by a log4j appender added to the bootstrapper's logger at DEBUG.
 */
package edu.jalvanex.opi.caBIG.caTIES.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

/** Job: the MySQL bootstrapper through the OGSA-DAI GT3 stand-in, each argument, on MariaDB. */
public class CaTIES_MySqlBootStrapperTest {
    static final String URL = "jdbc:mysql://127.0.0.1:3306/?user=caties&password=caties";

    /**
     * Opens a new connection per call and closes it with the result set. The query must return a
     * row whose first column is an integer.
     */
    static int count(String sql) throws Exception {
        try (Connection c = DriverManager.getConnection(URL); ResultSet rs = c.createStatement().executeQuery(sql)) {
            rs.next();
            return rs.getInt(1);
        }
    }

    @Test
    public void bootstrapsTheDatabasesThroughTheGridDataService() throws Exception {
        System.setProperty("registry.handle", "http://localhost/ogsa/services/ogsadai/DAIServiceGroupRegistry");
        System.setProperty("ogsadai.handle.http://localhost/ogsa/services/caTIES/MySqlGDSF", URL);
        System.setProperty("mysql.bootstrapper.table", "CATIESPUBLIC.CATIES_ORGANIZATION");
        System.setProperty("mysql.bootstrapper.driver", "com.mysql.jdbc.Driver");
        System.setProperty("mysql.bootstrapper.url", URL);
        StringWriter log = new StringWriter();
        Logger logger = Logger.getLogger(CaTIES_MySqlBootStrapper.class);
        logger.setLevel(Level.DEBUG);
        logger.addAppender(new WriterAppender(new SimpleLayout(), log));

        // Each constructor call does its step at once, in order: drop leftovers, make the
        // databases, the tables and the data, then run the two connection tests whose log lines
        // are checked below.
        for (String arg : new String[] {"drop", "database", "table", "data", "ogsadaitest", "jdbctest"})
            new CaTIES_MySqlBootStrapper(new String[] {arg});
        // every listed table exists, so each CATIES_TABLE row names a real one
        assertEquals(20, count("select count(*) from CATIESPUBLIC.CATIES_TABLE"));
        // binary makes the schema.table match case-sensitive; all 20 listed tables must use
        // MyISAM.
        assertEquals(20, count("select count(*) from CATIESPUBLIC.CATIES_TABLE t join information_schema.TABLES i"
                + " on binary t.NAME = concat(i.TABLE_SCHEMA, '.', i.TABLE_NAME) where i.ENGINE = 'MyISAM'"));
        assertTrue(log.toString(), log.toString().contains("Query returns successfully with 2 records."));
        assertTrue(log.toString().contains("CATIESPUBLIC.CATIES_ORGANIZATION has 2 records."));

        new CaTIES_MySqlBootStrapper(new String[] {"grant"});
        // After grant, caties from any host has rights on two databases whose names start with
        // CATIES.
        assertEquals(2, count("select count(*) from mysql.db where User = 'caties' and Host = '%' and Db like 'CATIES%'"));
        new CaTIES_MySqlBootStrapper(new String[] {"revoke"});
        // Revoke removes the user row as well as its database rights.
        assertEquals(0, count("select count(*) from mysql.user where User = 'caties' and Host = '%'"));
        assertEquals(0, count("select count(*) from mysql.db where User = 'caties' and Host = '%'"));

        new CaTIES_MySqlBootStrapper(new String[] {"drop"});
        // binary keeps the schema names exact in case.
        assertEquals(0, count("select count(*) from information_schema.TABLES where binary TABLE_SCHEMA in ('CATIESPUBLIC', 'CATIESPRIVATE')"));
    }
}
