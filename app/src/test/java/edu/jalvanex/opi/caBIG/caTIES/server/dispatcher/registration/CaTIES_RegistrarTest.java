/*
 * Prepares a hub: a database holding one organization with a known license uuid, a properties file
 * for the anonymous encrypted service, and a security folder with a self-signed CA certificate and
 * its private key. The test then registers a spoke carrying that license through a dispatcher. A
 * successful registration returns the hub organization holding the spoke, whose certificate the
 * hub signed. It also writes the spoke's certificate file and an administrator grid-map entry into
 * the security folder. A second registration with the same license must come back as an error. The
 * other test shows that a registration attempted while the hub's security folder is absent fails,
 * and a later one succeeds once the folder is back.
 */
package edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import edu.jalvanex.opi.caBIG.caTIES.activity.CaTIES_DispatcherActivity;
import edu.jalvanex.opi.caBIG.caTIES.client.config.ClientConfiguration;
import edu.jalvanex.opi.caBIG.caTIES.client.dispatcher.CaTIES_Dispatcher;
import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_Error;
import edu.jalvanex.opi.caBIG.caTIES.connector.CaTIES_DataSourceManager;
import edu.jalvanex.opi.caBIG.caTIES.database.comm.AddressImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.comm.OrganizationImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.comm.UserImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.comm.UserOrganizationImpl;
import edu.jalvanex.opi.caBIG.caTIES.installer.CaTIES_InstallerDatabaseUtils;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_UserOrganizationImpl;
import edu.jalvanex.opi.caBIG.caTIES.server.DataToolsTest;

import gov.nih.nci.cagrid.gridca.common.KeyUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Properties;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.PEMWriter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.hibernate.Session;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import uk.org.ogsadai.server.DataRequestExecutionServer;

/** Job: a spoke registers with the hub's registrar through the dispatcher and the OGSA-DAI stand-in server, on MariaDB. */
public class CaTIES_RegistrarTest {
    static final String URL = "jdbc:mysql://127.0.0.1:3306/dispatch_hub";
    /**
     * The hub's saved organization and every spoke built below share this uuid, so the hub finds
     * the spoke's license.
     */
    static final String LICENSE = "5b1f07a2-3c4d-4e8f-9a0b-1c2d3e4f5a6b";

    /** The hub database with the spoke's license, and the hub's CA certificate and key in the security folder. */
    static File hubSettingsFolder() throws Exception {
        // The DataToolsTest helper's connection is only opened and closed here. The COMM-mode data
        // source manager with the "create" argument builds the tables, and it is destroyed before
        // the server starts.
        DataToolsTest.database("dispatch_hub").getConnection().close();
        CaTIES_DataSourceManager dsm = CaTIES_InstallerDatabaseUtils.makeDataSourceManager(URL, "caties", "caties", "create",
                CaTIES_DataSourceManager.MODE.COMM);
        Session session = dsm.getSession();
        OrganizationImpl license = new OrganizationImpl();
        license.setName("Test Org");
        license.setAbbreviationName("TEST");
        license.setUuid(LICENSE);
        session.beginTransaction();
        session.save(license);
        session.getTransaction().commit();
        dsm.destroy();

        // The properties file name carries the "AnonymousEncryptedServices" name that the
        // dispatcher below targets.
        File folder = Files.createTempDirectory("dai").toFile();
        Properties settings = new Properties();
        settings.setProperty("caties.hibernate.driver", "com.mysql.jdbc.Driver");
        settings.setProperty("caties.hibernate.dialect", "org.hibernate.dialect.MySQLDialect");
        settings.setProperty("caties.ctrm.database.url", URL);
        settings.setProperty("caties.ctrm.database.username", "caties");
        settings.setProperty("caties.ctrm.database.password", "caties");
        FileOutputStream out = new FileOutputStream(new File(folder, "ActivityProdAnonymousEncryptedServicesDispatcher.properties"));
        settings.store(out, null);
        out.close();

        // The hub's certificate and key are written into "security" as hub-cert.pem and
        // hub-key.pem. The registration writes the spoke's files into the same folder, and the
        // second test moves that folder aside.
        File security = new File(folder, "security");
        security.mkdirs();
        KeyPair hubKeys = KeyUtil.generateRSAKeyPair1024();
        X500Name hubName = new X500Name("O=HUB,OU=CATIES,OU=SPIRIT");
        // Subject and issuer are both the hub name, so the certificate is self-signed with the
        // hub's own key. It has serial 1 and is valid from now for 86400000 ms, which is one day.
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(hubName, BigInteger.ONE, new Date(),
                new Date(System.currentTimeMillis() + 86400000L), hubName, hubKeys.getPublic());
        // The critical basic-constraints extension with CA set to true marks the hub certificate
        // as one that can sign other certificates.
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
        X509Certificate hubCertificate = new JcaX509CertificateConverter()
                .getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(hubKeys.getPrivate())));
        PEMWriter pem = new PEMWriter(new FileWriter(new File(security, "hub-cert.pem")));
        pem.writeObject(hubCertificate);
        pem.close();
        FileWriter key = new FileWriter(new File(security, "hub-key.pem"));
        // The hub's private key is written by KeyUtil with a null password argument.
        key.write(KeyUtil.writePrivateKey(hubKeys.getPrivate(), null));
        key.close();
        return folder;
    }

    /**
     * Each call generates a fresh RSA key pair, so a second registration repeats the name and uuid
     * but carries a different public key.
     */
    static OrganizationImpl spoke() throws Exception {
        OrganizationImpl spoke = new OrganizationImpl();
        spoke.setName("Test Org");
        spoke.setAbbreviationName("TEST");
        spoke.setUuid(LICENSE);
        spoke.setX509Name(new X509Name("O=Test Org,OU=CATIES,OU=SPIRIT"));
        spoke.setPublicKey(KeyUtil.generateRSAKeyPair1024().getPublic());
        UserImpl admin = new UserImpl();
        admin.setUsername("testadmin");
        admin.setDistinguishedName("O=Test Org,OU=CATIES,OU=SPIRIT,CN=testadmin");
        admin.setAddress(new AddressImpl());
        admin.getAddress().setEmailAddress("admin@test.example");
        // One UserOrganizationImpl with the administrator role is added to both the user and the
        // spoke, which links the admin to the organization in the sent graph.
        UserOrganizationImpl uo = new UserOrganizationImpl();
        uo.setRole(CaTIES_UserOrganizationImpl.ROLE_ADMINISTRATOR);
        admin.addUserOrganization(uo);
        spoke.addUserOrganization(uo);
        return spoke;
    }

    static Object register(int port) throws Exception {
        // A new dispatcher is built, connected and disconnected for each registration, so the two
        // calls in the first test share nothing on the client side.
        CaTIES_Dispatcher dispatcher = new CaTIES_Dispatcher("AnonymousEncryptedServices", "http://127.0.0.1:" + port + "/wsrf/services/",
                CaTIES_Registrar.class.getName(), true, true, true);
        assertTrue(dispatcher.connect());
        dispatcher.processCommand("register", spoke());
        // The response is read before disconnecting. It is either the hub organization or a
        // CaTIES_Error, which the tests tell apart with instanceof.
        Object response = dispatcher.getResponseObject();
        dispatcher.disconnect();
        return response;
    }

    @Test
    public void registersASpokeOnceAndSignsItsCertificate() throws Exception {
        ClientConfiguration.setCurrentUser(null); // the dispatcher sends an anonymous user
        File folder = hubSettingsFolder();
        HttpServer server = DataRequestExecutionServer.start(0, folder, CaTIES_DispatcherActivity.class.getName());
        try {
            Object response = register(server.getAddress().getPort());
            assertTrue(String.valueOf(response), response instanceof OrganizationImpl);
            OrganizationImpl hub = (OrganizationImpl) response;
            assertEquals("HUB", hub.getAbbreviationName());
            // The spoke is taken as the first member of the hub's organization collection.
            OrganizationImpl spoke = hub.getOrganizationCollection().iterator().next();
            assertEquals("TEST", spoke.getAbbreviationName());
            X509Certificate certificate = spoke.fetchX509Certificate();
            // The issuer reads as the hub's name in reverse order: "O=HUB,OU=CATIES,OU=SPIRIT" as
            // written becomes "OU=SPIRIT,OU=CATIES,O=HUB" here.
            assertEquals("OU=SPIRIT,OU=CATIES,O=HUB", certificate.getIssuerX500Principal().getName());
            // verify throws unless the spoke's certificate was signed with the private key that
            // matches the hub certificate's public key.
            certificate.verify(hub.fetchX509Certificate().getPublicKey());
            File security = new File(folder, "security");
            // These files appear only after the registration, next to the hub's own certificate
            // and key.
            assertTrue(new File(security, "test-cert.pem").isFile());
            assertTrue(new String(Files.readAllBytes(new File(security, "grid-mapfile-Administrator").toPath()))
                    .contains("\"O=Test Org,OU=CATIES,OU=SPIRIT,CN=testadmin\" testadmin"));

            // The same uuid and name are sent again, so the hub must refuse the spoke as already
            // registered.
            Object duplicate = register(server.getAddress().getPort());
            assertTrue(String.valueOf(duplicate), duplicate instanceof CaTIES_Error);
            assertNotNull(((CaTIES_Error) duplicate).getException().getMessage());
            assertTrue(((CaTIES_Error) duplicate).getException().getMessage().contains("already been registered"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aHubFirstReachedWithoutItsCertificateRegistersOnceItIsThere() throws Exception {
        ClientConfiguration.setCurrentUser(null);
        File folder = hubSettingsFolder();
        // Moving "security" aside before the server starts means the first registration finds no
        // hub certificate or key.
        File security = new File(folder, "security"), aside = new File(folder, "aside");
        assertTrue(security.renameTo(aside));
        HttpServer server = DataRequestExecutionServer.start(0, folder, CaTIES_DispatcherActivity.class.getName());
        try {
            // The failed first request must return an error rather than throw, so the same running
            // server can be tried again.
            assertTrue(register(server.getAddress().getPort()) instanceof CaTIES_Error);
            // Renaming the folder back, with no server restart, must be enough for the next
            // registration to succeed.
            assertTrue(aside.renameTo(security));
            Object response = register(server.getAddress().getPort());
            assertTrue(String.valueOf(response), response instanceof OrganizationImpl);
        } finally {
            server.stop(0);
        }
    }
}
