/*
 * Runs the de-identification path end to end. A grid service container hosts the DeID provider,
 * DeID.main starts the worker on a shared temporary directory, and CaTIES_DeIDClient.main sends a
 * raw report file through the service. The client's captured log must show the placeholder tags
 * and the kept diagnosis, and must not contain the identifying words. The temporary directory must
 * be empty afterwards.
 */
package edu.jalvanex.opi.caBIG.caTIES.services.caTIES_DeID;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.jalvanex.opi.caBIG.caTIES.services.caTIES_EvsMMTx.EvsMMTxServiceTest;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Properties;

import org.globus.ogsa.server.ServiceContainer;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** The DeID client, through the grid service, gets the report the DeID worker scrubbed. */
public class DeIDServiceTest {
    @Test
    public void clientGetsTheReportDeidentifiedByTheWorker() throws Exception {
        // One temporary directory serves as home and temp folder for both the provider and the
        // worker.
        String temp = Files.createTempDirectory("deid").toString();
        String factory = "ogsa/services/services/edu/jalvanex/opi/caBIG/caTIES/services/caTIES_DeID/DeIDProviderFactoryService";
        Properties deployment = new Properties();
        deployment.setProperty(factory + ".provider", DeIDProvider.class.getName());
        // Deployment keys are the factory path followed by a property name.
        deployment.setProperty(factory + ".deidHome", temp);
        deployment.setProperty(factory + ".deidTempDirectory", temp);
        // Port 0 lets the system pick a free port, which is read back to build the service handle.
        HttpServer container = ServiceContainer.start(deployment, 0);

        System.setProperty("deid.home", temp);
        System.setProperty("deid.temp.directory", temp);
        DeID.main(new String[0]);

        // Capture starts before the client runs so its log of the response is recorded.
        StringWriter log = EvsMMTxServiceTest.capture(CaTIES_DeIDClient.class);
        System.setProperty("service.handle", "http://127.0.0.1:" + container.getAddress().getPort() + "/" + factory);
        System.setProperty("deid.test.file", new File(getClass().getResource("/deid/RawPennReports.xml").toURI()).getPath());
        try {
            CaTIES_DeIDClient.main(new String[0]);
        } finally {
            // The container is stopped even if the client throws.
            container.stop(0);
        }

        String response = log.toString();
        assertTrue(response, response.contains("<Patient_Name>**NAME**</Patient_Name>"));
        assertTrue(response, response.contains("Referring physician: Dr. **NAME** **NAME**"));
        assertTrue(response, response.contains("<SSN>**ID**</SSN>") && response.contains("Collected: **DATE**"));
        assertTrue(response, response.contains("ADENOCARCINOMA, GLEASON SCORE 3+4=7."));
        // The match is case-insensitive and lets dot match newlines, so none of these words may
        // appear anywhere in the response.
        assertFalse(response, response.matches("(?si).*(morrison|eleanor|keane|40012345|2005).*"));
        // An empty directory shows that the worker took every queued item.
        assertFalse("the worker consumed the queue", new File(temp).list().length > 0);
    }
}
