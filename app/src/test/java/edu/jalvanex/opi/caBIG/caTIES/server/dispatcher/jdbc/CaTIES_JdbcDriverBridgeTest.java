/*
 * Fills a shared Properties object with the database driver, URL and login once per class, and
 * uses it to load the example table from a bundled SQL script. The same settings are then used
 * three ways: as system properties for the bridge's main, and as the server's properties file for
 * a connection that runs prepared statements and metadata calls through the dispatcher. A copy
 * with a wrong password checks that connecting fails. Every test reads the database directly or
 * through the bridge, and each one that starts a server stops it in finally.
 */
package edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.jalvanex.opi.caBIG.caTIES.activity.CaTIES_DispatcherActivity;
import edu.jalvanex.opi.caBIG.caTIES.client.config.ClientConfiguration;
import edu.jalvanex.opi.caBIG.caTIES.connector.bridge.CaTIES_Connection;
import edu.jalvanex.opi.caBIG.caTIES.server.DataToolsTest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Properties;
import java.util.Scanner;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import uk.org.ogsadai.server.DataRequestExecutionServer;

/** Jobs: the JDBC bridge through the dispatcher and the OGSA-DAI stand-in server, and the bridge's main, on MariaDB. */
public class CaTIES_JdbcDriverBridgeTest {
    static final String DATABASE = "dispatch_bridge";
    static final Properties SETTINGS = new Properties();

    @BeforeClass
    public static void createTheExampleTable() throws Exception {
        SETTINGS.setProperty("caties.hibernate.driver", "com.mysql.jdbc.Driver");
        SETTINGS.setProperty("caties.ctrm.database.url", "jdbc:mysql://127.0.0.1:3306/" + DATABASE);
        SETTINGS.setProperty("caties.ctrm.database.username", "caties");
        SETTINGS.setProperty("caties.ctrm.database.password", "caties");
        try (Connection c = DataToolsTest.database(DATABASE).getConnection()) {
            InputStream sql = CaTIES_JdbcDriverBridge.class.getResourceAsStream("/sql/example.sql");
            // With the "\A" delimiter the Scanner returns the whole stream as a single token, so
            // the script is executed in one call.
            c.createStatement().execute(new Scanner(sql, "UTF-8").useDelimiter("\\A").next());
        }
    }

    static Connection database() throws Exception {
        return DriverManager.getConnection(SETTINGS.getProperty("caties.ctrm.database.url"), "caties", "caties");
    }

    @Test
    public void mainInsertsIntoTheExampleTable() throws Exception {
        // main is called with no arguments, so the settings are put into the system properties
        // before the call.
        System.getProperties().putAll(SETTINGS);
        CaTIES_JdbcDriverBridge.main(new String[0]);
        // Row 50 and its text are the values checked as main's insert.
        try (Connection c = database(); ResultSet rs = c.createStatement().executeQuery("select data from example where id = 50")) {
            assertTrue(rs.next());
            assertEquals("the lazy red fox", rs.getString(1));
        }
    }

    @Test
    public void connectionRunsStatementsThroughTheDispatcher() throws Exception {
        ClientConfiguration.setCurrentUser(null); // the dispatcher sends an anonymous user
        File settingsFolder = Files.createTempDirectory("dai").toFile();
        FileOutputStream out = new FileOutputStream(new File(settingsFolder, "ActivityProdUserServicesDispatcher.properties"));
        SETTINGS.store(out, null);
        out.close();
        HttpServer server = DataRequestExecutionServer.start(0, settingsFolder, CaTIES_DispatcherActivity.class.getName());
        try {
            // The Properties object passed here is empty. Database details live only in the
            // server's properties file, and the URL names the local server.
            Connection connection = new CaTIES_Connection("http://127.0.0.1:" + server.getAddress().getPort() + "/wsrf/services/", new Properties());
            // Dividing by 1000 and multiplying back drops the milliseconds, for example 1234567
            // becomes 1234000, so the value read back can equal it even if the column keeps whole
            // seconds.
            Timestamp now = new Timestamp(System.currentTimeMillis() / 1000 * 1000);

            PreparedStatement insert = connection.prepareStatement("insert into example (id,cur_timestamp,data) values (?,?,?)");
            insert.setInt(1, 7);
            insert.setTimestamp(2, now);
            insert.setString(3, "seven");
            // execute returns false for a statement that yields no result set, as an insert does
            // under JDBC.
            assertFalse(insert.execute());
            insert.setInt(1, 8);
            insert.setTimestamp(2, now);
            insert.setString(3, null);
            // The same prepared statement is rebound for a second row with a null text value, and
            // executeUpdate reports the single row changed.
            assertEquals(1, insert.executeUpdate());
            insert.close();

            // The range 7 to 8 leaves out row 50 from the main test, whichever order JUnit runs
            // the tests in.
            PreparedStatement select = connection.prepareStatement("select id, cur_timestamp, data from example where id >= ? and id <= ? order by id");
            // One bound value goes through setObject and the other through setInt, so both ways of
            // binding pass through the bridge.
            select.setObject(1, 7);
            select.setInt(2, 8);
            ResultSet rs = select.executeQuery();
            assertTrue(rs.next());
            assertEquals(7, rs.getInt("id"));
            assertEquals(now, rs.getTimestamp("cur_timestamp"));
            assertEquals("seven", rs.getString("data"));
            assertTrue(rs.next());
            // The null text bound at insert must come back as null and not as an empty string.
            assertNull(rs.getString("data"));
            assertFalse(rs.next());
            select.close();

            DatabaseMetaData metaData = connection.getMetaData();
            // The database name is passed as the catalog argument.
            ResultSet tables = metaData.getTables(DATABASE, null, "example", null);
            assertTrue(tables.next());
            assertEquals("example", tables.getString("TABLE_NAME"));
            // The URL reported is the database URL from the server's settings, not the HTTP
            // address the connection was opened with.
            assertEquals(SETTINGS.getProperty("caties.ctrm.database.url"), metaData.getURL());
            connection.close();
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aWrongDatabasePasswordFailsTheConnection() throws Exception {
        ClientConfiguration.setCurrentUser(null);
        File settingsFolder = Files.createTempDirectory("dai").toFile();
        Properties settings = new Properties();
        settings.putAll(SETTINGS);
        // Only the password differs from the shared settings, so the failure can come only from
        // the database login.
        settings.setProperty("caties.ctrm.database.password", "wrong");
        FileOutputStream out = new FileOutputStream(new File(settingsFolder, "ActivityProdUserServicesDispatcher.properties"));
        settings.store(out, null);
        out.close();
        HttpServer server = DataRequestExecutionServer.start(0, settingsFolder, CaTIES_DispatcherActivity.class.getName());
        try {
            new CaTIES_Connection("http://127.0.0.1:" + server.getAddress().getPort() + "/wsrf/services/", new Properties());
            // Reached only if the constructor returns. The expected SQLException skips this line
            // and falls into the empty catch.
            fail("connected with a wrong password");
        } catch (SQLException expected) {
        } finally {
            server.stop(0);
        }
    }
}
