/*
 * Checks the DocumentSyncer grid service. A v4 pathology_report row is saved through Hibernate,
 * and a service container starts with the provider and its database settings. A DocumentSync
 * message carrying the report's UUID and GATE XML is then sent through a service the factory
 * creates. The reply must be the Success status document, and the row's documentBinary must then
 * equal the GATE XML. A second test calls DocumentSyncer directly with a UUID that has no row and
 * expects the Failure status.
 */
package edu.jalvanex.opi.caBIG.caTIES.services.caTIES_DocumentSyncer;

import static org.junit.Assert.assertEquals;

import edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl.PathologyReportImpl;
import edu.jalvanex.opi.caBIG.caTIES.services.caTIES_DocumentSyncer.service.DocumentSyncerServiceGridLocator;
import edu.jalvanex.opi.caBIG.connection.TextTypesTest;

import java.net.URL;
import java.util.Properties;

import org.globus.ogsa.server.ServiceContainer;
import org.globus.ogsa.utils.GridServiceFactory;
import org.gridforum.ogsi.OGSIServiceGridLocator;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** A DocumentUUID + DocumentGateXML sync through the DocumentSyncer grid service updates pathology_report. */
public class DocumentSyncerSyncTest {
    private static final String FACTORY = "ogsa/services/caTIES_DocumentSyncer/DocumentSyncerFactoryService";
    private static final String DATABASE = "ties_grid_v4sync";

    @Test
    public void syncStoresTheGateXmlOfTheReport() throws Exception {
        // Gives a session factory on this database with the v4 schema.
        SessionFactory v4 = TextTypesTest.v4Factory(DATABASE);
        Session session = v4.openSession();
        session.beginTransaction();
        PathologyReportImpl report = new PathologyReportImpl();
        // The sync message finds the report by this UUID.
        report.setUuid("6f1c2a4e-sync");
        report.setDocumentText("FINAL DIAGNOSIS: ADENOCARCINOMA");
        session.save(report);
        session.getTransaction().commit();
        session.close();

        Properties deployment = new Properties();
        // The provider class and the database connection for the service, keyed under the factory
        // path.
        deployment.setProperty(FACTORY + ".provider", DocumentSyncerProvider.class.getName());
        deployment.setProperty(FACTORY + ".dbDriver", "com.mysql.jdbc.Driver");
        deployment.setProperty(FACTORY + ".dbUrl", "jdbc:mysql://127.0.0.1:3306/" + DATABASE);
        deployment.setProperty(FACTORY + ".dbUser", "caties");
        deployment.setProperty(FACTORY + ".dbPassword", "caties");
        // Port 0 lets the system choose a free port, which the handle URL reads back.
        HttpServer container = ServiceContainer.start(deployment, 0);
        String gateXml = "<GateDocument><TextWithNodes><Node id=\"0\"/>FINAL DIAGNOSIS: ADENOCARCINOMA</TextWithNodes></GateDocument>";
        try {
            URL handle = new URL("http://127.0.0.1:" + container.getAddress().getPort() + "/" + FACTORY);
            // The factory port creates a service instance, and the syncer port is bound to that
            // instance.
            DocumentSyncerPortType syncer = new DocumentSyncerServiceGridLocator().getDocumentSyncerPort(
                new GridServiceFactory(new OGSIServiceGridLocator().getFactoryPort(handle)).createService());
            // CDATA carries the GATE XML as plain text inside the DocumentGateXML element.
            String status = syncer.processMessage("<DocumentSync><DocumentUUID>6f1c2a4e-sync</DocumentUUID><DocumentGateXML><![CDATA["
                + gateXml + "]]></DocumentGateXML></DocumentSync>");
            // The reply must match exactly, including the XML declaration and CRLF line ends.
            assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<SyncStatus>Success</SyncStatus>\r\n", status);
            // Destroys the created service instance before the container stops.
            syncer.destroy();
        } finally {
            container.stop(0);
        }

        session = v4.openSession();
        // A new session reads the row again, so the value comes from the database and not from the
        // first session's cache.
        assertEquals(gateXml, ((PathologyReportImpl) session.get(PathologyReportImpl.class, report.getId())).getDocumentBinary());
        session.close();
        v4.close();
    }

    @Test
    public void syncOfAReportThatIsNotThereFails() throws Exception {
        // This only makes sure the database and schema exist; the factory is closed at once.
        TextTypesTest.v4Factory(DATABASE).close();
        // Called directly, with no grid container, and given the same connection settings through
        // setters.
        DocumentSyncer syncer = new DocumentSyncer();
        syncer.setDbDriver("com.mysql.jdbc.Driver");
        syncer.setDbUrl("jdbc:mysql://127.0.0.1:3306/" + DATABASE);
        syncer.setDbUser("caties");
        syncer.setDbPassword("caties");
        // No row has this UUID, so the sync reports Failure.
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<SyncStatus>Failure</SyncStatus>\r\n", syncer.processMessage(
            "<DocumentSync><DocumentUUID>no-such-report</DocumentUUID><DocumentGateXML><![CDATA[<GateDocument/>]]></DocumentGateXML></DocumentSync>"));
    }
}
