/*
 * Builds a Lucene 2.9 index of synthetic reports in a temporary folder and deploys
 * DocumentSyncerProvider with that index in a service container. It creates a DocumentSyncer
 * instance through the OGSI factory and drives a CaTIES_LuceneSearcher with CaTIESCommand
 * messages. new returns the uuid that later commands name, process with a query returns the first
 * page, process without a request returns the next page, and dispose ends the searcher. The second
 * test calls the searcher directly over a three-report index. The helper functions set each
 * report's fields, and the first test recomputes the expected hits from them.
 */
package edu.jalvanex.opi.caBIG.caTIES.services.caTIES_DocumentSyncer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.CaTIES_LuceneSearcher;
import edu.jalvanex.opi.caBIG.caTIES.services.caTIES_DocumentSyncer.service.DocumentSyncerServiceGridLocator;

import java.io.StringReader;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.util.Version;
import org.globus.ogsa.server.ServiceContainer;
import org.globus.ogsa.utils.GridServiceFactory;
import org.gridforum.ogsi.OGSIServiceGridLocator;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * Through the DocumentSyncer grid service, a CaTIES_LuceneSearcher made by action=new answers
 * conditions on age, sex, race, concept code and text over a Lucene 2 index, pages its hits by 100, and
 * is dropped by dispose.
 */
public class DocumentSyncerSearchTest {
    private static final String FACTORY = "ogsa/services/caTIES_DocumentSyncer/DocumentSyncerFactoryService";
    private static final int REPORTS = 150;

    /**
     * Ages cycle from 20 to 79, so each age appears two or three times over 150 reports; for
     * example, reports 24 and 84 are both 44.
     */
    private static String age(int i) { return String.valueOf(20 + i % 60); }
    private static String gender(int i) { return i % 2 == 0 ? "M" : "F"; }
    /**
     * Multiples of 3 are White and the rest Black, so the neq Black condition below is expected to
     * keep exactly them.
     */
    private static String race(int i) { return i % 3 == 0 ? "White" : "Black"; }
    /**
     * Every fifth report lacks the C12345 code, and every seventh reads benign.
     */
    private static boolean coded(int i) { return i % 5 != 0; }
    private static boolean malignant(int i) { return i % 7 != 0; }

    @Test
    public void searchesPagesAndDisposesThroughTheGridService() throws Exception {
        String index = Files.createTempDirectory("lucene2").toString();
        // The true argument creates a new index, replacing anything at that path.
        IndexWriter writer = new IndexWriter(index, new StandardAnalyzer(Version.LUCENE_29), true, IndexWriter.MaxFieldLength.UNLIMITED);
        for (int i = 0; i < REPORTS; i++) {
            Document d = new Document();
            d.add(new Field("uuid", "report-" + i, Field.Store.YES, Field.Index.NOT_ANALYZED));
            d.add(new Field("patientAgeAtCollection", age(i), Field.Store.YES, Field.Index.NOT_ANALYZED));
            d.add(new Field("gender", gender(i), Field.Store.YES, Field.Index.NOT_ANALYZED));
            d.add(new Field("race", race(i), Field.Store.YES, Field.Index.NOT_ANALYZED));
            // Every report carries C4863; coded ones also carry C12345, in one analyzed field.
            d.add(new Field("conceptCodeSet", (coded(i) ? "C12345 " : "") + "C4863", Field.Store.NO, Field.Index.ANALYZED));
            d.add(new Field("documentText", malignant(i) ? "Adenocarcinoma of the prostate" : "Benign prostatic tissue", Field.Store.NO, Field.Index.ANALYZED));
            // Stored but not indexed, so it can only come back in the response, not be searched.
            d.add(new Field("primaryDiagnosis", "Prostate adenocarcinoma", Field.Store.YES, Field.Index.NO));
            writer.addDocument(d);
        }
        writer.close();

        Properties deployment = new Properties();
        deployment.setProperty(FACTORY + ".provider", DocumentSyncerProvider.class.getName());
        deployment.setProperty(FACTORY + ".caties_2_0.lucene.index", index);
        HttpServer container = ServiceContainer.start(deployment, 0);
        try {
            URL handle = new URL("http://127.0.0.1:" + container.getAddress().getPort() + "/" + FACTORY);
            DocumentSyncerPortType syncer = new DocumentSyncerServiceGridLocator().getDocumentSyncerPort(
                new GridServiceFactory(new OGSIServiceGridLocator().getFactoryPort(handle)).createService());

            // The reply's uuid names this searcher in every later command.
            Element command = call(syncer, "<CaTIESCommand action=\"new\" className=\"edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.CaTIES_LuceneSearcher\"/>");
            String uuid = command.getAttributeValue("uuid");
            assertNotNull(uuid);

            String start = "<CaTIESCommand action=\"process\" uuid=\"" + uuid + "\"><Request><query><conditions><condition>";
            String end = "</condition></conditions></query></Request></CaTIESCommand>";
            List reports = call(syncer, start + "<and>"
                + "<gte><variableComponent>Age</variableComponent><cm>40</cm></gte>"
                + "<eq><variableComponent>Sex</variableComponent><ctext>M</ctext></eq>"
                + "<neq><variableComponent>Race</variableComponent><ctext>Black</ctext></neq>"
                + "<eq><variableComponent>Concept</variableComponent><ccode code=\"C12345\"/></eq>"
                + "<eq><variableComponent>Text</variableComponent><ctext>adenocarcinoma</ctext></eq>"
                + "</and>" + end).getChild("Response").getChildren("PathologyReport");
            // Worked case: report 24 is 44, M, White, coded and malignant, so it is expected.
            // Report 30 fails only on the code, 42 only on malignancy, and 6 only on age.
            Set<String> expected = new HashSet<String>();
            for (int i = 0; i < REPORTS; i++) {
                if (Integer.parseInt(age(i)) >= 40 && gender(i).equals("M") && race(i).equals("White") && coded(i) && malignant(i)) {
                    expected.add("report-" + i);
                }
            }
            Set<String> found = new HashSet<String>();
            for (Object r : reports) {
                Element report = (Element) r;
                found.add(report.getAttributeValue("uuid"));
                assertEquals("White", report.getAttributeValue("race"));
                assertEquals("Prostate adenocarcinoma", report.getAttributeValue("primaryDiagnosis"));
                // No report has a primaryBodyPart field, so every hit is expected to show Unknown.
                assertEquals("Unknown", report.getAttributeValue("primaryBodyPart"));
            }
            assertEquals(expected, found);

            String next = "<CaTIESCommand action=\"process\" uuid=\"" + uuid + "\"/>";
            // Ages top out at 79, so all 150 reports match; the first page holds 100, the next
            // command 50, and a third finds none left.
            assertEquals(100, call(syncer, start + "<lt><variableComponent>Age</variableComponent><cm>90</cm></lt>" + end).getChild("Response").getChildren().size());
            assertEquals(REPORTS - 100, call(syncer, next).getChild("Response").getChildren().size());
            assertEquals(0, call(syncer, next).getChild("Response").getChildren().size());

            // The reply to dispose repeats its action; destroy then removes the grid service
            // instance itself.
            assertEquals("dispose", call(syncer, "<CaTIESCommand action=\"dispose\" uuid=\"" + uuid + "\"/>").getAttributeValue("action"));
            syncer.destroy();
        } finally {
            // Stopped in finally so a failed assertion does not leave the server running.
            container.stop(0);
        }
    }

    @Test
    public void answersEachConditionAsWritten() throws Exception {
        String index = Files.createTempDirectory("lucene2").toString();
        IndexWriter writer = new IndexWriter(index, new StandardAnalyzer(Version.LUCENE_29), true, IndexWriter.MaxFieldLength.UNLIMITED);
        // Report 0 is M, C12345 and adenocarcinoma; report 1 is F, C4863 and benign; report 2 is
        // M, C4863 and adenocarcinoma.
        for (int i = 0; i < 3; i++) {
            Document d = new Document();
            d.add(new Field("uuid", "report-" + i, Field.Store.YES, Field.Index.NOT_ANALYZED));
            d.add(new Field("gender", i == 1 ? "F" : "M", Field.Store.YES, Field.Index.NOT_ANALYZED));
            d.add(new Field("conceptCodeSet", i == 0 ? "C12345" : "C4863", Field.Store.NO, Field.Index.ANALYZED));
            d.add(new Field("documentText", i == 1 ? "Benign prostatic tissue" : "Adenocarcinoma", Field.Store.NO, Field.Index.ANALYZED));
            writer.addDocument(d);
        }
        writer.close();
        // Built directly over the index folder, without the grid service or a uuid.
        CaTIES_LuceneSearcher searcher = new CaTIES_LuceneSearcher();
        searcher.setLuceneIndexLocation(index);

        // a concept code or a text
        assertEquals(uuids("report-0", "report-1"), search(searcher,
            "<eq><variableComponent>Concept</variableComponent><ccode code=\"C12345\"/><ctext>benign</ctext></eq>"));
        // a not-equal alone: every other report
        assertEquals(uuids("report-0", "report-2"), search(searcher, "<neq><variableComponent>Sex</variableComponent><ctext>F</ctext></neq>"));
        // a query Lucene can't read answers nothing, not the hits of the query before
        assertEquals(uuids(), search(searcher, "<eq><variableComponent>Age</variableComponent><cm>fifty</cm></eq>"));
    }

    private static Set<String> uuids(String... uuids) {
        return new HashSet<String>(Arrays.asList(uuids));
    }

    /**
     * Wraps one condition in the process envelope and returns the uuids of the PathologyReport
     * elements in the response, ignoring their order.
     */
    private static Set<String> search(CaTIES_LuceneSearcher searcher, String condition) throws Exception {
        Set<String> found = new HashSet<String>();
        for (Object report : searcher.process(new SAXBuilder().build(new StringReader("<CaTIESCommand action=\"process\"><Request><query>"
                + "<conditions><condition>" + condition + "</condition></conditions></query></Request></CaTIESCommand>")))
                .getRootElement().getChild("Response").getChildren("PathologyReport")) {
            found.add(((Element) report).getAttributeValue("uuid"));
        }
        return found;
    }

    /**
     * Sends a command string through the port and returns the root element of the parsed reply.
     */
    private static Element call(DocumentSyncerPortType syncer, String command) throws Exception {
        return new SAXBuilder().build(new StringReader(syncer.processMessage(command))).getRootElement();
    }
}
