/*
 * Exercises the GUMS credential generator in two ways. First through its main and its constructor,
 * checking the proxy saved at the Globus default proxy location and that it is reused. Then inside
 * a Jetty server built from the webapp's jetty.xml, checking that a certificate-generator thread
 * runs only while the server is up. Both tests delete the proxy file first, so any proxy found was
 * written during the test.
 */
package edu.jalvanex.opi.caBIG.caTIES.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.xml.XmlConfiguration;
import org.globus.gsi.GlobusCredential;
import org.globus.util.ConfigUtil;
import org.junit.Test;

/** Proxies from the GUMS stand-in, saved at the proxy location; the credential servlet's generator in Jetty. */
public class CredentialsTest {
    private final File proxyFile = new File(ConfigUtil.discoverProxyLocation());

    @Test
    public void generatorGetsAndSavesAProxyAndReusesIt() throws Exception {
        proxyFile.delete();
        CaTIES_GUMSCredentialGenerator.main(new String[0]);
        GlobusCredential saved = new GlobusCredential(proxyFile.getPath());
        assertTrue(saved.getIdentity(), saved.getIdentity().endsWith("CN=griduser"));
        // getTimeLeft counts seconds, so this asks for more than 4999 hours of lifetime.
        assertTrue(saved.getTimeLeft() > 4999L * 3600L);

        CaTIES_GUMSCredentialGenerator generator = new CaTIES_GUMSCredentialGenerator("http://127.0.0.1/gums", "griduser", "secret");
        GlobusCredential again = generator.getGUMSCredential();
        // A second generator returns the same certificate as the saved proxy rather than a new
        // one.
        assertEquals(saved.getIdentityCertificate(), again.getIdentityCertificate());

        try {
            new CaTIES_GUMSCredentialGenerator("http://127.0.0.1/gums", "griduser", "").getGUMSCredential();
            // fail throws an AssertionError, which catch (Exception) does not catch, so a missing
            // exception still fails the test.
            fail("an empty password gets no proxy");
        } catch (Exception x) {
            assertEquals("Username or password field is empty.", x.getMessage());
        }
        // each generator keeps its own login
        assertEquals(saved.getIdentityCertificate(), generator.getGUMSCredential().getIdentityCertificate());
    }

    @Test
    public void credentialServletRunsItsGeneratorWhileDeployed() throws Exception {
        proxyFile.delete();
        System.setProperty("caties.gums.username", "caties-node");
        System.setProperty("caties.gums.password", "secret");
        System.setProperty("jetty.port", "0");
        // These paths are relative, so the test must run from a working directory next to the
        // 002_caBIG module.
        System.setProperty("caties.webapp", "../002_caBIG/src/main/webapp");
        Server jetty = (Server) new XmlConfiguration(new File("../002_caBIG/src/main/webapp/WEB-INF/jetty.xml").toURI().toURL()).configure();
        jetty.start();
        try {
            // Polls at most 100 times, 100 ms apart (about 10 seconds), for the servlet's
            // generator to write the proxy.
            for (int i = 0; i < 100 && !proxyFile.exists(); i++) {
                Thread.sleep(100);
            }
            assertTrue(new GlobusCredential(proxyFile.getPath()).getIdentity().endsWith("CN=caties-node"));
            assertTrue(generatorRunning());
        } finally {
            jetty.stop();
        }
        // Gives the generator's thread time to end after the server stops, before checking that it
        // is gone.
        Thread.sleep(200);
        assertFalse(generatorRunning());
    }

    /**
     * True if any live thread has a stack frame whose class is exactly
     * CaTIES_CertificateGenerator. Nested or anonymous classes carry other names and don't count.
     */
    private static boolean generatorRunning() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals(CaTIES_CertificateGenerator.class.getName())) {
                    return true;
                }
            }
        }
        return false;
    }
}
