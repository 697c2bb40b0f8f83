/*
 * Checks the program's JDBC Driver against a local MySQL-protocol server. Each test maps an
 * OGSA-DAI handle to a real JDBC URL with an ogsadai.handle. system property. The first test
 * queries through the handle with plain and prepared statements and runs Driver.main; the second
 * checks that two handles reach their own databases. The third expects ConnectionProvider to
 * reject a handle with no mapped service. moveToEnd reorders DriverManager's registered drivers,
 * which it tries in order, so the program's driver can be put first and later put back.
 */
package edu.jalvanex.opi.caBIG.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Properties;

import org.hibernate.HibernateException;
import org.junit.Test;

/** Job: 002's OGSA-DAI JDBC driver runs selects on MariaDB through the GT3 stand-in. */
public class DriverTest {
    @Test
    public void selectsThroughTheGridDataService() throws Exception {
        String url = "jdbc:mysql://127.0.0.1:3306/caties_server_driver?user=caties&password=caties";
        // The URL already carries a query string, hence the ampersand; the database is created on
        // the first run.
        try (java.sql.Connection c = DriverManager.getConnection(url + "&createDatabaseIfNotExist=true")) {
            c.createStatement().executeUpdate("create table if not exists events (id int, name varchar(45))");
            // Emptied first so that a rerun still finds exactly the two rows asserted below.
            c.createStatement().executeUpdate("delete from events");
            c.createStatement().executeUpdate("insert into events values (1, 'admission'), (2, 'biopsy')");
        }
        String handle = "http://localhost/ogsa/services/caTIES/MySqlGDSF2";
        System.setProperty("ogsadai.handle." + handle, url);
        // the program's driver ahead of MySQL's (as when Driver.main loads it first), put back behind it after
        Class.forName("edu.jalvanex.opi.caBIG.connection.Driver");
        moveToEnd(false);
        try {
            try (java.sql.Connection connection = DriverManager.getConnection(handle, new Properties())) {
                ResultSet rows = connection.createStatement().executeQuery("select name from events order by id");
                assertTrue(rows.next());
                assertEquals("admission", rows.getString(1));
                assertTrue(rows.next());
                assertEquals("biopsy", rows.getString("name"));
                java.sql.PreparedStatement statement = connection.prepareStatement("select id from events where name = ?");
                statement.setString(1, "biopsy");
                rows = statement.executeQuery();
                assertTrue(rows.next());
                assertEquals(2, rows.getInt(1));
            }
            System.setProperty("factory.handle", handle);
            Driver.main(new String[0]);
        } finally {
            // In finally, so MySQL's driver is first again even when an assertion above fails.
            moveToEnd(true);
        }
        try (java.sql.Connection c = DriverManager.getConnection(url)) {
            c.createStatement().executeUpdate("drop database caties_server_driver");
        }
    }

    @Test
    public void eachHandleReachesItsOwnService() throws Exception {
        String first = "http://localhost/ogsa/services/caTIES/FirstGDSF", second = "http://localhost/ogsa/services/caTIES/SecondGDSF";
        System.setProperty("ogsadai.handle." + first, "jdbc:mysql://127.0.0.1:3306/mysql?user=caties&password=caties");
        System.setProperty("ogsadai.handle." + second, "jdbc:mysql://127.0.0.1:3306/information_schema?user=caties&password=caties");
        Driver driver = new Driver();
        moveToEnd(true); // its registration, behind MySQL's
        // The first connection is opened and closed before the second. select database() then
        // shows the second went to information_schema rather than to the first handle's database.
        driver.connect(first, new Properties()).close();
        try (java.sql.Connection connection = driver.connect(second, new Properties())) {
            ResultSet rows = connection.createStatement().executeQuery("select database()");
            assertTrue(rows.next());
            assertEquals("information_schema", rows.getString(1));
        }
    }

    @Test
    public void theConnectionProviderRefusesAHandleWithoutAService() {
        Properties settings = new Properties();
        settings.setProperty("factory.handle", "http://localhost/ogsa/services/caTIES/NoGDSF");
        try {
            new ConnectionProvider().configure(settings);
            fail("configured without a factory");
        } catch (HibernateException e) {
            assertTrue(e.getMessage().contains("NoGDSF"));
        }
    }

    private static void moveToEnd(boolean ours) throws Exception {
        for (java.sql.Driver d : java.util.Collections.list(DriverManager.getDrivers())) {
            // instanceof binds tighter than ==, so this reads (d instanceof Driver) == ours.
            // Deregistering and registering again puts that driver at the end of DriverManager's
            // list.
            if (d instanceof Driver == ours) {
                DriverManager.deregisterDriver(d);
                DriverManager.registerDriver(d);
            }
        }
    }
}
