/*
 * Drives the concept searches end to end in one test. First the browser window that
 * NCISearchDialog.main opens is found among the open frames and searched through its tree
 * component. Then a new dialog's MetaThesaurus tab is searched through its text field and Search
 * button, and each engine kind from NCIMetaSearchEngineFactory is queried directly. The grid
 * engine and the MMTx lookup need two local HTTP servers, whose bound ports reach the code through
 * system properties set before each search. Last, the MetaThesaurus service's main runs with its
 * logger captured to a string, and the output is compared exactly.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.ncimetasearch;

import static edu.jalvanex.opi.caBIG.caTIES.client.vr.order.OrdersFixture.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.dialogs.ConceptSearchDialog;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets.ncisearch.NCISearchDialog;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets.searchablejtree.JTreeSearchComponent;
import edu.jalvanex.opi.caBIG.caTIES.services.caTIES_EvsMMTx.EvsMMTxProvider;

import gov.nih.nlm.nls.mmtx.MMTxServer;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.globus.ogsa.server.ServiceContainer;
import org.junit.Assume;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * The thesaurus browser and the concept searches of each engine find concepts for a phrase,
 * from the terminology stand-ins.
 */
public class ConceptSearchTest {

	@Test
	public void findsConceptsForAPhrase() throws Exception {
		// The test opens real windows, so on a headless JVM it is skipped rather than failed.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		NCISearchDialog.main(new String[0]);
		JFrame browser = null;
		// Frame.getFrames can also list frames that are no longer shown, so the loop keeps the
		// last frame that matches both the title and isShowing.
		for (Frame f : Frame.getFrames())
			browser = "NCI Thesaurus Browser".equals(f.getTitle()) && f.isShowing() ? (JFrame) f : browser;
		JTree tree = find(browser, JTree.class, null);
		assertEquals("NCI Thesaurus", tree.getModel().getRoot().toString());
		// Setting the text alone runs the tree search; the match label is checked right after it,
		// with no button press.
		find(browser, JTreeSearchComponent.class, null).setSearchText("adenocarcinoma");
		// Lung Adenocarcinoma is below both Adenocarcinoma and Lung Carcinoma.
		assertTrue(find(browser, JLabel.class, "3 matches") != null);
		browser.dispose();

		// The dialog's MetaThesaurus tab, and the engines of the factory.
		NCISearchDialog dialog = new NCISearchDialog(null);
		// Inside the dialog, the MetaThesaurus component is found by type, and its text field and
		// Search button by type and button text.
		NCIMetaSearchComponent meta = find(dialog, NCIMetaSearchComponent.class, null);
		find(meta, JTextField.class, null).setText("lung");
		find(meta, JButton.class, "Search").doClick();
		// The count of 4 is the number of direct children of the result tree's root after
		// searching "lung", so only top-level result nodes are counted.
		assertEquals(4, find(meta, JTree.class, null).getModel().getChildCount(find(meta, JTree.class, null).getModel().getRoot()));
		dialog.dispose();
		NCIMetaSearchEngineFactory factory = new NCIMetaSearchEngineFactory();
		// Arrays.toString renders the results as "[a, b]" from each element's toString, so the
		// expected string fixes both the order and the display text.
		assertEquals("[Lung Carcinoma]", Arrays.toString(factory.newNCIMetaSearchEngine(
				NCIMetaSearchEngineFactory.NCIMETATHESAURUS_SERVICE).search("lung carcinoma")));
		Object[] thesaurus = factory.newNCIMetaSearchEngine(NCIMetaSearchEngineFactory.NCITHESAURUS_SERVICE).search("gene");
		assertEquals("[Gene, Gene Expression, Generalized Disease]", Arrays.toString(thesaurus));
		// The first result is cast to caTIES_EVSConcept, so the engine has to return that type,
		// not just any object with the right toString.
		assertEquals("C0017337", ((caTIES_EVSConcept) thesaurus[0]).getCUI());

		Properties deployment = new Properties();
		String path = "ogsa/services/caBIG/caTIES_EvsMMTx/EvsMMTxFactoryService";
		// The deployment maps the service path to EvsMMTxProvider; the same path is appended to
		// the handle URL below so the grid engine's request reaches that provider.
		deployment.setProperty(path + ".provider", EvsMMTxProvider.class.getName());
		// Both servers start on port 0 so the system picks a free port; the real port is read back
		// through getAddress when each URL is built.
		HttpServer container = ServiceContainer.start(deployment, 0);
		HttpServer mmtx = MMTxServer.start(0);
		try {
			// The handle is set before the grid engine searches, since it is only given to the
			// engine through this property.
			System.setProperty("mmtxservice.handle", "http://127.0.0.1:" + container.getAddress().getPort() + "/" + path);
			Object[] grid = factory.newNCIMetaSearchEngine(NCIMetaSearchEngineFactory.GRID_SERVICE).search("perineural invasion");
			assertEquals("C1512427", ((caTIES_EVSConcept) grid[0]).getCUI());
			final ConceptSearchDialog concepts = new ConceptSearchDialog(null, null);
			// setSearchText runs on the event thread and invokeAndWait blocks until it returns, so
			// getSelectedConcepts below reads the finished result.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					concepts.setSearchText("radical prostatectomy");
				}
			});
			assertEquals("Radical prostatectomy", concepts.getSelectedConcepts().get(0).toString());
			concepts.dispose();

			// The MMTx URL is a separate property from the grid handle, and it points the static
			// searchMMTX call at the second server.
			System.setProperty("mmtx.service.url", "http://127.0.0.1:" + mmtx.getAddress().getPort() + "/IPViewer/servlet/MMTxService");
			Object[] candidates = NCIMetaSearchEngine.searchMMTX("lung cancer");
			assertEquals("Malignant neoplasm of lung", candidates[0].toString());
			assertEquals("C0242379", ((caTIES_EVSConcept) candidates[0]).getCUI());
		} finally {
			container.stop(0);
			mmtx.stop(0);
		}

		// log4j is set to DEBUG for this one class, with a WriterAppender whose SimpleLayout
		// writes each event as "LEVEL - message" followed by a line end.
		StringWriter log = new StringWriter();
		Logger logger = Logger.getLogger(NCIMetaSearchEngineMetaThesaurusService.class);
		logger.setLevel(Level.DEBUG);
		logger.addAppender(new WriterAppender(new SimpleLayout(), log));
		NCIMetaSearchEngineMetaThesaurusService.main(new String[0]);
		// The expected text is the whole captured log, so any extra debug line from main breaks
		// the comparison.
		assertEquals("DEBUG - Adenocarcinoma\nDEBUG - 1\nDEBUG - 1\nDEBUG - Lung Adenocarcinoma\nDEBUG - 2\nDEBUG - 2\n",
				log.toString());
	}
}
