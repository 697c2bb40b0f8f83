/*
 * Manual client for the TiesPipe grid service that runs until an exception stops it. Each pass
 * looks up the factory from a handle, which the service.handle property can override, and wraps it
 * in a GridServiceFactory kept in a static field. It then creates a fresh service instance, sends
 * it one Report request built from a local XML file, and logs the reply. processDocument turns the
 * file's first TextWithNodes element into a Report element with a CDATA Body. The factory step
 * must come first, because directAccessTest reads gridFactory.
 */
package edu.jalvanex.opi.caBIG.caTIES.services.caTIES_TiesPipe;

import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_JDomUtils;
import edu.jalvanex.opi.caBIG.caTIES.services.caTIES_TiesPipe.service.TiesPipeServiceGridLocator;

import java.net.URL;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.globus.ogsa.utils.GridServiceFactory;
import org.gridforum.ogsi.Factory;
import org.gridforum.ogsi.LocatorType;
import org.gridforum.ogsi.OGSIServiceGridLocator;
import org.jdom.CDATA;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Text;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

public class CaTIES_TiesPipeClient {
	private static Logger logger = Logger
			.getLogger(CaTIES_TiesPipeClient.class);

	public CaTIES_TiesPipeClient() {
		super();
	}

	private static String caTIEsServiceHandleAsString = "http://203.0.113.11:8080/ogsa/services/services/edu/jalvanex/opi/caBIG/caTIES/services/caTIES_TiesPipe/TiesPipeProviderFactoryService";

	private static GridServiceFactory gridFactory = null;

	public static void main(String[] args) {
		try {
			// Never exits normally. The loop ends only when directAccessTest throws, since
			// establishTiesPipeFactory prints its own errors and carries on.
			while (true) {
				establishTiesPipeFactory();
				directAccessTest();
			}
		} catch (Exception x) {
			x.printStackTrace();
		}
	}

	/**
	 * On any failure gridFactory keeps its previous value, which is null before the first success.
	 */
	private static void establishTiesPipeFactory() {
		try {
			OGSIServiceGridLocator factoryLocator = new OGSIServiceGridLocator();
			// The system property, when set, replaces the built-in factory handle.
			URL factoryHandle = new URL(System.getProperty("service.handle", caTIEsServiceHandleAsString));
			Factory factory = factoryLocator.getFactoryPort(factoryHandle);
			//create a grid based Factory

			gridFactory = new GridServiceFactory(factory);
		} catch (Exception x) {
			x.printStackTrace();
		}
	}

	private static void directAccessTest() throws Exception {
		// Each pass creates a new service instance. It is destroyed after processMessage, whether
		// or not that call succeeds.
		LocatorType locator = gridFactory.createService();
		TiesPipeServiceGridLocator tiesPipeServiceLocator = new TiesPipeServiceGridLocator();
		TiesPipePortType tiesPipeService = tiesPipeServiceLocator
				.getTiesPipePort(locator);
		SAXBuilder builder = new SAXBuilder();
		Document testDocument = builder
				.build(System.getProperty("tiespipe.test.file", "J:\\exampleuser\\development\\projects\\caTIES\\Report_007.xml"));
		String testCase = processDocument(testDocument);
		logger.debug(testCase);
		try {
			// Sent as a string. If processDocument failed, this is the empty string.
			String result = tiesPipeService.processMessage(testCase);
			logger.debug(result);
		} finally {
			tiesPipeService.destroy();
		}
	}

	/**
	 * Builds a Report request whose body holds the text of the first
	 * TextWithNodes element of the given document.
	 */
	private static String processDocument(Document testDocument) {
		String requestAsString = "";

		try {
			// Only the first match in document order is used. Any others are ignored.
			XPath xpath = XPath.newInstance("//TextWithNodes");
			List results = xpath.selectNodes(testDocument);
			String testTextAccumulator = "";
			Iterator resultIterator = results.iterator();
			// With no match, the accumulator stays empty and the request still goes out with an
			// empty Body.
			if (resultIterator.hasNext()) {
				Element textWithNodesElement = (Element) resultIterator.next();
				List textWithNodesList = textWithNodesElement.getContent();
				Iterator contentIterator = textWithNodesList.iterator();
				while (contentIterator.hasNext()) {
					Object content = contentIterator.next();
					// Child elements are skipped whole, so text nested inside them is left out.
					// For example, in "a<b>x</b>c" only "ac" is gathered.
					if (content instanceof Element) {
						continue;
					} else if (content instanceof Text) {
						testTextAccumulator += ((Text) content).getText();
					}
				}
			}
			Document requestDocument = new Document(new Element("Report"));
			// The report name is fixed and doesn't depend on the input file.
			requestDocument.getRootElement().setAttribute("name", "Report_007");
			CDATA cdata = new CDATA(testTextAccumulator);
			Element bodyElement = new Element("Body");
			bodyElement.addContent(cdata);
			requestDocument.getRootElement().addContent(bodyElement);
			requestAsString = CaTIES_JDomUtils.convertDocumentToString(
					requestDocument, null);
		} catch (Exception x) {
			x.printStackTrace();
		}
		return requestAsString;
	}
}
