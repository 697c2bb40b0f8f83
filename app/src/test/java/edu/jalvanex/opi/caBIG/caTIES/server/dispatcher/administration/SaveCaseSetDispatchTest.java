/*
 * Saves an assignment row with Hibernate and then sends an edited copy of it, carrying four new
 * case sets of three items each, through a dispatcher to a local HTTP server that runs the
 * dispatcher activity. It then reads the tables back with plain JDBC. The server reads its
 * database settings from a properties file in a temporary folder, so that file has to be written
 * before the server starts. The saved id ties the client's copy to the row made first, and the
 * final join must return exactly twelve rows, in item-name order.
 */
package edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.administration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.jalvanex.opi.caBIG.caTIES.activity.CaTIES_DispatcherActivity;
import edu.jalvanex.opi.caBIG.caTIES.client.config.ClientConfiguration;
import edu.jalvanex.opi.caBIG.caTIES.client.dispatcher.CaTIES_Dispatcher;
import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_Null;
import edu.jalvanex.opi.caBIG.caTIES.connector.CaTIES_DataSourceManager;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DistributionProtocolAssignmentImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.OrderItemImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.OrderSetImpl;
import edu.jalvanex.opi.caBIG.caTIES.installer.CaTIES_InstallerDatabaseUtils;
import edu.jalvanex.opi.caBIG.caTIES.server.DataToolsTest;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Properties;

import org.hibernate.Session;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import uk.org.ogsadai.server.DataRequestExecutionServer;

/** Job: an administrator's case sets (order sets of a study assignment) with their items are saved through the dispatcher, on MariaDB. */
public class SaveCaseSetDispatchTest {
    /**
     * The same database serves the Hibernate setup, the server-side properties file and the JDBC
     * check at the end.
     */
    static final String URL = "jdbc:mysql://127.0.0.1:3306/dispatch_admin";

    @Test
    public void savesTheGraphTheClientSends() throws Exception {
        ClientConfiguration.setCurrentUser(null); // the dispatcher sends an anonymous user
        // The DataToolsTest helper's connection is only opened and closed here; the tables are
        // built by the data source manager on the next line, called with the "create" argument.
        DataToolsTest.database("dispatch_admin").getConnection().close();
        CaTIES_DataSourceManager dsm = CaTIES_InstallerDatabaseUtils.makeDataSourceManager(URL, "caties", "caties", "create",
                CaTIES_DataSourceManager.MODE.CLIENT);
        Session session = dsm.getSession();
        // Only the generated id of this row is reused. Its role "Consumer" is replaced by
        // "Researcher" in the client's copy, so the joined rows reading "Researcher" show that the
        // sent values reached the stored assignment.
        DistributionProtocolAssignmentImpl saved = new DistributionProtocolAssignmentImpl();
        saved.setRole("Consumer");
        session.beginTransaction();
        session.save(saved);
        session.getTransaction().commit();
        dsm.destroy();

        // the client's graph: the assignment as it is now, with new case sets of new items
        DistributionProtocolAssignmentImpl dpa = new DistributionProtocolAssignmentImpl();
        // Without the stored id the copy would not refer to the row saved above.
        dpa.setId(saved.getId());
        dpa.setRole("Researcher");
        dpa.setStartDate(java.sql.Date.valueOf("2020-01-02"));
        // After the loop this holds the fourth case set, and that set alone is sent at the command
        // below.
        OrderSetImpl caseSet = null;
        // Four sets of three items give twelve items, named "1.1" to "4.3", which are exactly the
        // names the query checks.
        for (int set = 1; set <= 4; set++) {
            caseSet = new OrderSetImpl();
            caseSet.setName("Case set " + set);
            caseSet.setStatus("Active");
            dpa.addOrderSet(caseSet);
            for (int item = 1; item <= 3; item++) {
                OrderItemImpl orderItem = new OrderItemImpl();
                orderItem.setName(set + "." + item);
                caseSet.addOrderItem(orderItem);
            }
        }

        // The file name carries the "AdministratorServices" name that the dispatcher targets
        // below, paired with the settings the activity needs to reach the database.
        File folder = Files.createTempDirectory("dai").toFile();
        Properties settings = new Properties();
        settings.setProperty("caties.ctrm.database.url", URL);
        settings.setProperty("caties.ctrm.database.username", "caties");
        settings.setProperty("caties.ctrm.database.password", "caties");
        FileOutputStream out = new FileOutputStream(new File(folder, "ActivityProdAdministratorServicesDispatcher.properties"));
        settings.store(out, null);
        out.close();
        // Port 0 leaves the choice of port to the system, and the dispatcher's address reads the
        // port back from the running server.
        HttpServer server = DataRequestExecutionServer.start(0, folder, CaTIES_DispatcherActivity.class.getName());
        try {
            CaTIES_Dispatcher dispatcher = new CaTIES_Dispatcher("AdministratorServices",
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/wsrf/services/", SaveCaseSet.class.getName(), false, true, true);
            assertTrue(dispatcher.connect());
            // Only the last case set is sent, yet all four sets are expected in the tables, so the
            // save has to reach the other sets through that set's assignment.
            dispatcher.processCommand("save", caseSet);
            // The test treats a CaTIES_Null response as a successful save with nothing returned.
            assertTrue(dispatcher.getResponseObject() instanceof CaTIES_Null);
            dispatcher.disconnect();
        } finally {
            // The server is stopped in finally, so a failed assertion still releases it before the
            // database is checked.
            server.stop(0);
        }

        try (Connection c = DriverManager.getConnection(URL, "caties", "caties")) {
            // Item names have one digit on each side of the dot, so ordering them as strings
            // ("1.1" < "1.2" < ... < "4.3") matches the nested loops below.
            ResultSet rs = c.createStatement().executeQuery("select a.ROLE, o.NAME, a.START_DATE, i.NAME from DIST_PRTCL_ASSIGN a"
                    + " join ORDER_SET o on o.DIST_PRTCL_ASSIGN_ID = a.ID join ORDER_ITEM i on i.ORDER_SET_ID = o.ID order by i.NAME");
            for (int set = 1; set <= 4; set++) {
                for (int item = 1; item <= 3; item++) {
                    assertTrue(rs.next());
                    assertEquals("Researcher", rs.getString(1));
                    assertEquals("Case set " + set, rs.getString(2));
                    // Only the first ten characters are compared because the column may come back
                    // with a time part after the date.
                    assertEquals("2020-01-02", rs.getString(3).substring(0, 10));
                    assertEquals(set + "." + item, rs.getString(4));
                }
            }
            // A thirteenth row would mean an extra set or item was stored.
            assertFalse(rs.next());
        }
    }
}
