/*
 * Seeds a pathology report and an identified report in a v4 test database and runs SETester.main.
 * It checks from the log that both reports were fetched, then checks that the search engine
 * returns null for an unknown identified report.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.search;

import static org.junit.Assert.assertTrue;

import edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl.IdentifiedPathologyReportImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl.PathologyReportImpl;
import edu.jalvanex.opi.caBIG.caTIES.services.caTIES_EvsMMTx.EvsMMTxServiceTest;
import edu.jalvanex.opi.caBIG.connection.TextTypesTest;

import java.io.StringWriter;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.junit.Test;

/** SETester gets a de-identified report from the public database and its identified twin from the private one. */
public class SETesterTest {
    @Test
    public void fetchesAReportAndItsIdentifiedTwin() throws Exception {
        // The session factory is closed after the commit, so SETester reads committed rows through
        // its own connections.
        SessionFactory v4 = TextTypesTest.v4Factory("ties_grid_setester");
        Session session = v4.openSession();
        session.beginTransaction();
        PathologyReportImpl report = new PathologyReportImpl();
        report.setUuid("00066221-23b2-11da-8508-c32bd48fb6b0");
        report.setDocumentText("FINAL DIAGNOSIS: ADENOCARCINOMA");
        session.save(report);
        IdentifiedPathologyReportImpl identified = new IdentifiedPathologyReportImpl();
        identified.setUuid("identified-1");
        identified.setAccessionNumber("S05-88231");
        // The identified report carries the de-identified report's uuid as its deidentified id;
        // that value is the link between the two rows.
        identified.setDeidentifiedId("00066221-23b2-11da-8508-c32bd48fb6b0");
        session.save(identified);
        session.getTransaction().commit();
        session.close();
        v4.close();

        // The log is captured before main runs, so every message from main lands in the writer.
        StringWriter log = EvsMMTxServiceTest.capture(SETester.class);
        SETester.main(new String[0]);
        // The three messages must appear in this order on consecutive lines; the whole log text is
        // also the failure message.
        assertTrue(log.toString(), log.toString().contains("Successfully retrieved pathology report\n"
            + "INFO - Retrieving identified pathology report\nINFO - Successfully retrieved identified pathology report"));

        CaTIES_SearchEngine engine = new CaTIES_SearchEngine();
        // An unknown id yields null rather than an exception.
        assertTrue(engine.getIdentifiedPathologyReport("no-such-report", System.getProperty("private.handle")) == null);
    }
}
