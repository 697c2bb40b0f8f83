/*
 * Starts a service container from grid-services.properties, with the TiesPipe factory's gateHome
 * set to the test GATE home folder, and runs the TiesPipe client's main on its own thread against
 * that container's handle. The client's log is captured before the client starts. The test polls
 * that log until the closing GateDocument tag appears, then stops the container. It then checks
 * the logged report for section, synoptic, concept and negated-concept annotations, and checks
 * that the client thread has ended.
 */
package edu.jalvanex.opi.caBIG.caTIES.services.caTIES_TiesPipe;

import static org.junit.Assert.assertTrue;

import edu.jalvanex.opi.caBIG.caTIES.services.caTIES_EvsMMTx.EvsMMTxServiceTest;

import java.io.File;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.Properties;

import org.globus.ogsa.server.ServiceContainer;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** The TiesPipe client, through the grid service as deployed, gets its report annotated. */
public class TiesPipeServiceTest {

	@Test
	public void clientGetsSectionsConceptsWithNegationAndSynopticLines() throws Exception {
		String factory = "ogsa/services/services/edu/jalvanex/opi/caBIG/caTIES/services/caTIES_TiesPipe/TiesPipeProviderFactoryService";
		Properties deployment = new Properties();
		InputStream in = getClass().getResourceAsStream("/grid-services.properties");
		deployment.load(in);
		in.close();
		deployment.setProperty(factory + ".gateHome", new File(getClass().getResource("/gate-home/gate.xml").toURI())
				.getParent());
		// The handle below is built from the port the server reports rather than from a fixed
		// port.
		HttpServer container = ServiceContainer.start(deployment, 0);

		StringWriter log = EvsMMTxServiceTest.capture(CaTIES_TiesPipeClient.class);
		System.setProperty("service.handle", "http://127.0.0.1:" + container.getAddress().getPort() + "/" + factory);
		System.setProperty("tiespipe.test.file", new File(getClass().getResource("/tiespipe/Report_007.xml").toURI())
				.getPath());
		Thread loop = new Thread() {
			public void run() {
				CaTIES_TiesPipeClient.main(new String[0]);
			}
		};
		loop.start();
		// Up to 600 polls of 100 ms, about 60 seconds, before giving up and asserting on whatever
		// was logged by then.
		for (int i = 0; i < 600 && !log.toString().contains("</GateDocument>"); i++)
			Thread.sleep(100);
		container.stop(0);
		loop.join(30000);

		String response = log.toString();
		assertTrue(response, response.contains("<Report name=\"Report_007\"><Body><![CDATA[Accession: S07-1234"));
		assertTrue(response, response.matches("(?s).*Type=\"Section\".*FINAL DIAGNOSIS.*"));
		assertTrue(response, response.matches("(?s).*Type=\"Synoptic\".*Gleason score.*"));
		assertTrue(response, response.matches("(?s).*Type=\"Concept\".*C0001418.*"));
		assertTrue(response, response.matches("(?s).*Type=\"NegatedConcept\".*CL001192.*Negated.*"));
		assertTrue("the client loop ends with the container", !loop.isAlive());
	}
}
