/*
 * Fills a v4 database with one distribution protocol assignment and one query. It prepares a v5
 * hub database with an organization and an assignment matching the v4 one, then runs the v4-to-v5
 * copier's main and reads the copied query back from the hub. A temporary copy of the v4 Hibernate
 * config is pointed at the source database, and the destination settings are set as system
 * properties. Both databases are closed before the copier runs.
 */
package edu.jalvanex.opi.caBIG.caTIES.migration;

import static org.junit.Assert.assertEquals;

import edu.jalvanex.opi.caBIG.caTIES.connector.CaTIES_DataSourceManager;
import edu.jalvanex.opi.caBIG.caTIES.connector.CaTIES_DataSourceManagerTest;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DistributionProtocolAssignmentImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.OrganizationImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.QueryImpl;
import edu.jalvanex.opi.caBIG.connection.TextTypesTest;

import java.io.File;
import java.nio.file.Files;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.junit.Test;

/** Job: CTRMCopierv4Tov5 copies the queries of a v4 database into the v5 hub database, ids kept. */
public class CTRMCopierv4Tov5Test {

    @Test
    public void copiesTheV4QueriesIntoTheHubDatabase() throws Exception {
        SessionFactory v4 = TextTypesTest.v4Factory("ties_persist_v4src");
        Session s = v4.openSession();
        s.beginTransaction();
        edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl.DistributionProtocolAssignmentImpl v4dpa =
                new edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl.DistributionProtocolAssignmentImpl();
        // Saved before the query so the query can reference it; its generated id is reused for the
        // hub's assignment.
        s.save(v4dpa);
        edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl.QueryImpl v4query = new edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl.QueryImpl();
        v4query.setName("Breast cases");
        v4query.setXmlText("<Query><SubQuery name=\"Sub Query 1\"/></Query>");
        v4query.setDistributionProtocolAssignment(v4dpa);
        s.save(v4query);
        s.getTransaction().commit();
        s.close();
        v4.close();

        CaTIES_DataSourceManager hub = CaTIES_DataSourceManagerTest.manager(CaTIES_DataSourceManager.MODE.CLIENT, "create", "ties_persist_v5hub");
        s = hub.getSession();
        s.beginTransaction();
        OrganizationImpl org = new OrganizationImpl();
        org.setId(2752512L); // the organization the copier fills
        s.save(org);
        DistributionProtocolAssignmentImpl dpa = new DistributionProtocolAssignmentImpl();
        // Given the same id as the v4 assignment, so the copied query's assignment reference finds
        // a row in the hub.
        dpa.setId(v4dpa.getId());
        s.save(dpa);
        s.getTransaction().commit();
        hub.destroy();

        File cfg = File.createTempFile("ties_v4", ".cfg.xml");
        // The config must be a plain file on the classpath, since new File needs a file URI.
        String text = new String(Files.readAllBytes(new File(getClass().getResource("/config/v4/hibernate/hibernate.mysql.cfg.xml").toURI()).toPath()));
        // Only the database name in the URL changes, from ties_v4 to ties_persist_v4src, so the
        // copier reads the rows saved above.
        Files.write(cfg.toPath(), text.replace("/ties_v4?", "/ties_persist_v4src?").getBytes());
        System.setProperty("caties.migration.source.cfg", cfg.getPath());
        System.setProperty("caties.migration.destination.url", "jdbc:mysql://127.0.0.1:3306/ties_persist_v5hub");
        System.setProperty("caties.migration.destination.username", "caties");
        System.setProperty("caties.migration.destination.password", "caties");
        CTRMCopierv4Tov5.main(new String[0]);

        s = CaTIES_DataSourceManagerTest.manager(CaTIES_DataSourceManager.MODE.CLIENT, null, "ties_persist_v5hub").getSession();
        // The v4 query's id is used directly as the key in the hub.
        QueryImpl copied = (QueryImpl) s.get(QueryImpl.class, v4query.getId());
        assertEquals("Breast cases", copied.getName());
        // The XML is rewritten on the way. Query and SubQuery both become Patient Event elements,
        // and the sub query's name Sub Query 1 becomes Patient Event 1.
        assertEquals("<Patient Event><Patient Event name=\"Patient Event 1\"/></Patient Event>", copied.getXmlText());
        assertEquals(v4dpa.getId(), copied.getDistributionProtocolAssignment().getId());
        s.close();
        cfg.delete();
    }
}
