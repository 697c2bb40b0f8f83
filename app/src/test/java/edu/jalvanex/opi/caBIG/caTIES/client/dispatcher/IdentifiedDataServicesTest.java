/*
 * Runs the honest-broker document services against a private database seeded over Hibernate,
 * reaching it through IdentifiedDataServices, an in-process HTTP data-request server and
 * CaTIES_DispatcherActivity. The first test seeds one patient, one identified document and two
 * plain documents, one flagged and one quarantined. It then writes the server's per-service
 * settings file naming that database, and checks the lookups, the update, the tag and the two
 * document lists, reading writes back with plain JDBC. The second test plugs Echo in as a command
 * processor to check how the dispatcher treats an empty reply and how it encodes a normal one.
 * Each test stops its server in a finally block.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.dispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import edu.jalvanex.opi.caBIG.caTIES.activity.CaTIES_DispatcherActivity;
import edu.jalvanex.opi.caBIG.caTIES.client.config.ClientConfiguration;
import edu.jalvanex.opi.caBIG.caTIES.connector.CaTIES_DataSourceManager;
import edu.jalvanex.opi.caBIG.caTIES.database.comm.DocumentImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.comm.IdentifiedDocumentImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.comm.IdentifiedPatientImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.comm.OrganizationImpl;
import edu.jalvanex.opi.caBIG.caTIES.installer.CaTIES_InstallerDatabaseUtils;
import edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.CaTIES_CommandProcessor;
import edu.jalvanex.opi.caBIG.caTIES.server.DataToolsTest;
import edu.jalvanex.opi.caBIG.common.CaBIG_LobUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.hibernate.Session;
import org.jdom.Element;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import uk.org.ogsadai.server.DataRequestExecutionServer;

/** Job: the honest broker's services on the private side, through the dispatcher and the OGSA-DAI stand-in server, on MariaDB. */
public class IdentifiedDataServicesTest {
    /**
     * Shared by scalar and by the settings file, so the seeded rows, the server's reads and the
     * JDBC checks all use the same schema.
     */
    static final String URL = "jdbc:mysql://127.0.0.1:3306/dispatch_private";

    /**
     * Opens a fresh connection per call and returns the first column of the first row as text. The
     * query must return at least one row, because the result of next() is not checked. Both
     * resources close through try-with-resources.
     */
    static String scalar(String sql) throws Exception {
        try (Connection c = DriverManager.getConnection(URL, "caties", "caties"); ResultSet rs = c.createStatement().executeQuery(sql)) {
            rs.next();
            return rs.getString(1);
        }
    }

    static void createThePrivateDatabase() throws Exception {
        // Goes through DataToolsTest's helper for this database name before Hibernate connects;
        // the connection it gives is only opened and closed.
        DataToolsTest.database("dispatch_private").getConnection().close();
        // The "create" argument and COMM mode are handed to the installer utility that builds the
        // Hibernate data source over URL.
        CaTIES_DataSourceManager dsm = CaTIES_InstallerDatabaseUtils.makeDataSourceManager(URL, "caties", "caties", "create",
                CaTIES_DataSourceManager.MODE.COMM);
        Session session = dsm.getSession();
        session.beginTransaction();
        IdentifiedPatientImpl patient = new IdentifiedPatientImpl();
        patient.setMedicalRecordNumber("MRN-1");
        patient.setSocialSecurityNumber("000-00-0001");
        // Saved first, so the identified document below links to a persisted patient.
        session.save(patient);
        IdentifiedDocumentImpl document = new IdentifiedDocumentImpl();
        document.setDeidentifiedId("deid-1");
        document.setRecordId("rec-1");
        document.setPatient(patient);
        session.save(document);
        // Two plain documents, one flagged and one quarantined, give getReviewDocuments and
        // getQuarantinedDocuments one distinct match each.
        DocumentImpl flagged = new DocumentImpl();
        flagged.setUuid("flagged");
        flagged.setIsFlaggedForReview(true);
        session.save(flagged);
        DocumentImpl quarantined = new DocumentImpl();
        quarantined.setUuid("quarantined");
        quarantined.setIsQuarantined(true);
        session.save(quarantined);
        // The transaction is committed and the manager destroyed before the server starts, so the
        // server's own connections see the committed rows.
        session.getTransaction().commit();
        dsm.destroy();
    }

    @Test
    public void servesTheIdentifiedDataOfThePrivateSide() throws Exception {
        ClientConfiguration.setCurrentUser(null); // the dispatcher sends an anonymous user
        createThePrivateDatabase();
        // The data-request server reads its activity settings from this folder; the file name ties
        // these settings to the HonestBrokerServices dispatcher.
        File folder = Files.createTempDirectory("dai").toFile();
        Properties settings = new Properties();
        settings.setProperty("caties.private.database.url", URL);
        settings.setProperty("caties.private.database.username", "caties");
        settings.setProperty("caties.private.database.password", "caties");
        FileOutputStream out = new FileOutputStream(new File(folder, "ActivityProdHonestBrokerServicesDispatcher.properties"));
        settings.store(out, null);
        out.close();
        // Port 0 lets the system pick a free port; the real one is read back from the server
        // address below.
        HttpServer server = DataRequestExecutionServer.start(0, folder, CaTIES_DispatcherActivity.class.getName());
        try {
            // IdentifiedDataServices finds the server through the organization's private IP and
            // private HTTP port.
            OrganizationImpl org = new OrganizationImpl();
            org.setPrivateIP("127.0.0.1");
            org.setPrivateHTTPPort(String.valueOf(server.getAddress().getPort()));

            List<IdentifiedDocumentImpl> byDeidentifiedId = IdentifiedDataServices.getIdentifiedDocuments(Collections.singletonList("deid-1"), org);
            assertEquals(1, byDeidentifiedId.size());
            assertEquals("rec-1", byDeidentifiedId.get(0).getRecordId());
            assertEquals("MRN-1", byDeidentifiedId.get(0).getPatient().getMedicalRecordNumber());
            // Each identifier (record id, MRN, SSN) leads back to the same seeded document.
            assertEquals("deid-1", IdentifiedDataServices.getIdentifiedDocumentsByRecordID(Arrays.asList("rec-1"), org).get(0).getDeidentifiedId());
            assertEquals("deid-1", IdentifiedDataServices.getIdentifiedDocumentsByMRN(Arrays.asList("MRN-1"), org).get(0).getDeidentifiedId());
            assertEquals("deid-1", IdentifiedDataServices.getIdentifiedDocumentsBySSN(Arrays.asList("000-00-0001"), org).get(0).getDeidentifiedId());
            // An unknown MRN yields an empty list, not null.
            assertTrue(IdentifiedDataServices.getIdentifiedDocumentsByMRN(Arrays.asList("MRN-2"), org).isEmpty());

            IdentifiedDocumentImpl document = byDeidentifiedId.get(0);
            document.setHonestBrokerComment("checked");
            // The edited object is sent back whole; the JDBC read then confirms the comment
            // reached the row.
            assertTrue(IdentifiedDataServices.updateIdentifiedDocument("updateIdentifiedDocument", document, org));
            assertEquals("checked", scalar("select HONEST_BROKER_COMMENT from IDENT_DOCUMENT where DEIDENTIFIED_ID = 'deid-1'"));

            // tagIdentifiedDocuments takes the domain OrganizationImpl rather than the comm one,
            // so the same IP and port are copied onto a second object.
            edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.OrganizationImpl nodeOrg = new edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.OrganizationImpl();
            nodeOrg.setPrivateIP(org.getPrivateIP());
            nodeOrg.setPrivateHTTPPort(org.getPrivateHTTPPort());
            assertTrue(IdentifiedDataServices.tagIdentifiedDocuments("Reviewed", Arrays.asList("deid-1"), nodeOrg));
            // The tag is stored as one attribute-value row whose full name is Tag and whose short
            // value is the tag text.
            assertEquals("1", scalar("select count(*) from DOCUMENT_ATTR_VALUE where FULL_NAME = 'Tag' and SHORT_VALUE = 'Reviewed'"));

            List<DocumentImpl> review = IdentifiedDataServices.getReviewDocuments(org);
            // Only the flagged document comes back here; the quarantined one has its own call
            // below.
            assertEquals(1, review.size());
            assertEquals("flagged", review.get(0).getUuid());
            assertEquals("quarantined", IdentifiedDataServices.getQuarantinedDocuments(org).get(0).getUuid());
        } finally {
            // A delay of 0 stops the server at once, so its port is freed even when an assertion
            // has failed.
            server.stop(0);
        }
    }

    /** Answers a request with its own text, and the request "silent" with nothing. */
    public static class Echo extends CaTIES_CommandProcessor {
        @Override
        public String processCommand(String commandXml) {
            // Looks in the raw XML for an element whose whole text is silent; any other command is
            // left to the superclass.
            return commandXml.contains(">silent<") ? "" : super.processCommand(commandXml);
        }

        @Override
        protected Object processRequestElement(Element requestElement) {
            // The reply is the request element's text, so a command's answer equals the command
            // itself.
            return requestElement.getText();
        }
    }

    @Test
    public void anEmptyReplyAnswersNoCommand() throws Exception {
        ClientConfiguration.setCurrentUser(null);
        File folder = Files.createTempDirectory("dai").toFile();
        // An empty settings file named for UserServices is all this dispatcher gets; Echo reads no
        // settings.
        new File(folder, "ActivityProdUserServicesDispatcher.properties").createNewFile();
        HttpServer server = DataRequestExecutionServer.start(0, folder, CaTIES_DispatcherActivity.class.getName());
        try {
            // Echo's class name is passed so that Echo answers on the server side; the three flags
            // are passed as they stand.
            CaTIES_Dispatcher dispatcher = new CaTIES_Dispatcher("UserServices",
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/wsrf/services/", Echo.class.getName(), false, false, true);
            assertTrue(dispatcher.connect());
            // Echo's empty reply reaches the caller as null.
            assertNull(dispatcher.processCommand("silent"));
            // A normal reply comes back LOB-encoded; decoding its bytes restores the command text.
            assertEquals("next", CaBIG_LobUtilities.decodeLob(dispatcher.processCommand("next").getBytes()));
        } finally {
            server.stop(0);
        }
    }
}
