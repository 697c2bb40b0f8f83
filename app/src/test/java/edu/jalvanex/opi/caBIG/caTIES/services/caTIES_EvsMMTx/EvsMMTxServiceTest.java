/*
 * Hosts the EvsMMTx provider in a grid service container and runs two clients against it.
 * CaTIES_EvsMMTxClient sends a sentence block request file, and NCIMetaSearchEngineGridService
 * searches for candidate concepts for its phrases. Each client's log is captured through capture
 * and checked for concept attributes and candidate names. The DeID service test also uses capture.
 */
package edu.jalvanex.opi.caBIG.caTIES.services.caTIES_EvsMMTx;

import static org.junit.Assert.assertTrue;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.ncimetasearch.NCIMetaSearchEngineGridService;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.globus.ogsa.server.ServiceContainer;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** The EvsMMTx client and the NCI meta search engine get concepts for their phrases from the grid service. */
public class EvsMMTxServiceTest {
    /**
     * Serves as both the deployment key prefix and the URL path of the service.
     */
    private static final String FACTORY = "ogsa/services/caBIG/caTIES_EvsMMTx/EvsMMTxFactoryService";

    @Test
    public void clientsGetConceptsForTheirPhrases() throws Exception {
        Properties deployment = new Properties();
        deployment.setProperty(FACTORY + ".provider", EvsMMTxProvider.class.getName());
        HttpServer container = ServiceContainer.start(deployment, 0);
        String handle = "http://127.0.0.1:" + container.getAddress().getPort() + "/" + FACTORY;
        // The client reads this file from the working directory, so the resource is copied there
        // and deleted in finally.
        File block = new File("sentenceBlockRequest.xml");
        Files.copy(Paths.get(getClass().getResource("/evsmmtx/sentenceBlockRequest.xml").toURI()), block.toPath(), StandardCopyOption.REPLACE_EXISTING);
        try {
            // Each client finds the service through its own system property, both set to the same
            // handle.
            System.setProperty("service.handle", handle);
            StringWriter clientLog = capture(CaTIES_EvsMMTxClient.class);
            CaTIES_EvsMMTxClient.main(new String[0]);
            String client = clientLog.toString();
            assertTrue(client, client.contains("cui=\"C0032105\" cn=\"Plasma\" tui=\"T031\" sty=\"Body Substance\" rank=\"1000\""));
            // StartNode and EndNode place each concept within the sentence text, for example nodes
            // 0 to 8 for the first phrase.
            assertTrue(client, client.contains("StartNode=\"0\" EndNode=\"8\" cui=\"C0033572\""));
            assertTrue(client, client.contains("StartNode=\"40\" EndNode=\"59\" cui=\"C1512427\" cn=\"Perineural invasion\""));

            System.setProperty("mmtxservice.handle", handle);
            StringWriter searchLog = capture(NCIMetaSearchEngineGridService.class);
            NCIMetaSearchEngineGridService.main(new String[0]);
            String search = searchLog.toString();
            // With SimpleLayout each event is written as level, " - ", message, which gives the
            // DEBUG - prefix before each candidate.
            assertTrue(search, search.contains("Candidates for obstructive sleep apnea\n\n\nDEBUG - Sleep Apnea, Obstructive\n"));
            assertTrue(search, search.contains("Candidates for radical prostatectomy\n\n\nDEBUG - Radical prostatectomy\n"));
            assertTrue(search, search.contains("DEBUG - Adenocarcinoma\n"));
        } finally {
            container.stop(0);
            block.delete();
            System.clearProperty("secure.connection");
        }
    }

    /** What the class logs from now on, debug messages included. */
    public static StringWriter capture(Class c) {
        StringWriter log = new StringWriter();
        Logger.getLogger(c).setLevel(Level.DEBUG);
        Logger.getLogger(c).addAppender(new WriterAppender(new SimpleLayout(), log));
        return log;
    }
}
