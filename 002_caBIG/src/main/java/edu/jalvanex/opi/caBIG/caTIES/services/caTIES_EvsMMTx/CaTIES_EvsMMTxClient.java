/*
 * Runs a command-line exercise of the EvsMMTx grid service. runTests takes the service handle and
 * security mode from system properties, optionally logs in to obtain a credential, and builds a
 * grid factory from the handle. For each test sentence it then asks the factory for a fresh
 * service instance, sends an XML SentenceRequest, logs the reply and destroys the instance. Last,
 * it sends a block of requests read from a file. The static fields carry state between these
 * steps: login must set globusCredential before a secure service is created, and createGridFactory
 * must set gridFactory before any instance is requested.
 */
package edu.jalvanex.opi.caBIG.caTIES.services.caTIES_EvsMMTx;

import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_JDomUtils;
import edu.jalvanex.opi.caBIG.caTIES.security.CaTIES_GUMSCredentialGenerator;
import edu.jalvanex.opi.caBIG.caTIES.services.caTIES_EvsMMTx.service.EvsMMTxServiceGridLocator;

import java.io.File;
import java.io.FileInputStream;
import java.util.Iterator;
import java.util.List;

import javax.xml.rpc.Stub;

import org.globus.gsi.GlobusCredential;
import org.globus.ogsa.utils.GridServiceFactory;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;

public class CaTIES_EvsMMTxClient  {
	public static void main(String[] args) {
		runTests();
	}
	
	/**
	 * Set only by login; read when a service stub is secured.
	 */
	private static GlobusCredential globusCredential = null;
	/**
	 * Null until createGridFactory succeeds, and reset to null after the tests.
	 */
	private static GridServiceFactory gridFactory = null;
	/**
	 * Holds only the most recently created instance; each create call replaces it.
	 */
	private static EvsMMTxPortType evsMMTxService = null;
	/**
	 * Default factory handle; the service.handle system property replaces it in runTests.
	 */
	private static String caTIEsServiceHandleAsString = "http://evs-grid.example/ogsa/services/caTIES/secure/EvsMMTx";
	/**
	 * The two sentences differ only in the x markers after each blood product, so replies for the
	 * blank and marked forms can be compared.
	 */
	private static final String [] testCases = new String [] {				
		"In addition, received with the specimen are two purple-topped vials of blood which are spun down and divided into their appropriate blood products and bulk frozen as follows,  plasma    , buffy coat     and red cells    ",
		"In addition, received with the specimen are two purple-topped vials of blood which are spun down and divided into their appropriate blood products and bulk frozen as follows,  plasma x  , buffy coat x   and red cells x  ",
		};
	private static final String [] testCasesAll = new String [] {
		"In addition, received with the specimen are two purple-topped vials of blood which are spun down and divided into their appropriate blood products and bulk frozen as follows,  plasma x  , buffy coat x   and red cells x  ",
		"FOCAL COLLECTION OF NEUTROPHILS IN ONE OF THE CORD VESSELS, SUSPICIOUS FOR FOCAL MILD ACUTE FUNISITIS",
		"PROSTATE",
		"LEFT PEDICLE EXCISION, BENIGN FIBROADIPOSE TISSUE ",
		"obstructive sleep apnea",
		"Diffuse anaplasia",
		"SCYA18",
		"CCL23 Gene",
		"Antigenic Surface Determinant Protein OA3 Gene",
		"SAP90",
		"DNA Methyltransferase 3B Gene",
		"Melanoacanthoma"
	};
	
	private static final String [] testPhrases = new String [] {
		"ADENOCARCINOMA",
		"PROSTATE",
		"BREAST",
		"LUNG CANCER",
	};
	private static final org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(CaTIES_EvsMMTxClient.class);
	
	/**
	 * Login to the caTIES grid.
	 * 
	 * @param userName - the user name.
	 * @param password - the password.
	 * @return true if authenticated.
	 */
	public static boolean login(String userName, String password) {
		// Any failure, including a generator that yields no credential, is printed and reported as
		// false; on success the credential's identity is logged at debug level.
		boolean authenticated = false;
		try {
			globusCredential = getGUMSCredential(userName, password);
			String distinguishedName = globusCredential.getIdentity();
			logger.debug(distinguishedName);
			authenticated = true;
		} catch (Exception x) {
			authenticated = false;
			x.printStackTrace();
		}
		return authenticated;
	}

	/**
	 * Retrieve the globus credential for the username and password.
	 * 
	 */
	private static GlobusCredential getGUMSCredential(String userName, String password) throws Exception {
		// Exceptions from the generator propagate unchanged to login.
		CaTIES_GUMSCredentialGenerator gc = new CaTIES_GUMSCredentialGenerator(userName, password);
		GlobusCredential cred = null;
		try {
			cred = gc.getGUMSCredential();
		} catch (Exception x) {
			throw x;
		}
		return cred;
	}
	
	/**
	 * This routine handles the main program logic of this class.  It sends
	 * the hardcoded test sentences to the caTIES EvsMMTx service and then
	 * sends a block request read from a file.
	 *
	 */
	private static void runTests() {
		try {
			// A set service.handle property overrides the default handle before the factory is
			// built from it.
			if (System.getProperty("service.handle") != null) {
				caTIEsServiceHandleAsString = System.getProperty("service.handle");
			}
			// Secure mode is on only when secure.connection is exactly "true". In that mode
			// userName and password come from system properties, and a failed login ends the run,
			// though the finally block still runs.
			if (System.getProperty("secure.connection") != null 
					&& System.getProperty("secure.connection").equals("true")) {
				if (!CaTIES_EvsMMTxClient.login(System.getProperty("userName"), System.getProperty("password"))) {
					return;
				}
			}
			createGridFactory();
			for (int i = 0; i < CaTIES_EvsMMTxClient.testPhrases.length; i++) {
			}
			// Each sentence gets its own service instance through directAccessTest.
			for (int i = 0; i < CaTIES_EvsMMTxClient.testCases.length; i++) {
				directAccessTest(CaTIES_EvsMMTxClient.testCases[i]);
			}
			for (int i = 0; i < CaTIES_EvsMMTxClient.testCasesAll.length; i++) {
				directAccessTest(CaTIES_EvsMMTxClient.testCasesAll[i]);
			}
			processBlockRequest();
			// Reached only if every step above succeeded; an exception skips it and goes to the
			// catch.
			destroyGridFactory();
		} catch (Exception x) {
			x.printStackTrace();
		} finally {
			destroy();
		}
	}
	
	private static String createTestCase(long sentenceStartOffset, String sentence) {
		// For offset 0 and "PROSTATE" the result is a pretty-printed SentenceRequest with
		// Limit="1", a SentenceStartOffset of 0 and a Sentence of PROSTATE. The limit is always 1,
		// and any exception leaves the empty string.
		String testCase = "";
		try {
			Document doc = new Document(new Element("SentenceRequest"));
			Element rootElement = doc.getRootElement();
			rootElement.setAttribute("Limit", "1");
			Element ssoe = new Element("SentenceStartOffset");
			ssoe.addContent(new Long(sentenceStartOffset).toString());
			Element se = new Element("Sentence");
			se.addContent(sentence);
			doc.getRootElement().addContent(ssoe);
			doc.getRootElement().addContent(se);
			testCase = convertDocumentToString(doc);
		} catch (Exception x) {

		}
		return testCase;
	}
	
	private static String createPhraseTestCase(long limit, String phrase) {
		// Same shape as createTestCase, but with a PhraseRequest root, a caller-chosen Limit and
		// one Phrase child; limit 10 and "BREAST" give Limit="10" around a Phrase of BREAST.
		String testCase = "";
		try {
			Document doc = new Document(new Element("PhraseRequest"));
			Element rootElement = doc.getRootElement();
			rootElement.setAttribute("Limit", new Long(limit).toString());
			Element ssoe = new Element("Phrase");
			ssoe.addContent(phrase);
			doc.getRootElement().addContent(ssoe);
			testCase = convertDocumentToString(doc);
		} catch (Exception x) {

		}
		return testCase;
	}

	private static String convertDocumentToString(Document document) {
		// Any failure while writing the document returns the empty string.
		String result = "";
		try {
			XMLOutputter outputDocument = new XMLOutputter();
			outputDocument.setFormat(Format.getPrettyFormat());
			java.io.ByteArrayOutputStream byteArrayOutputStream = new java.io.ByteArrayOutputStream();

			outputDocument.output(document, byteArrayOutputStream);

			result = byteArrayOutputStream.toString();

		} catch (Exception x) {

		}
		return result;
	}
	
	private static void directAccessTest(String sentence) throws Exception {
		// The instance is destroyed in the finally block, so a failed processMessage does not
		// leave it running.
		createServiceFromFactory();
		String testCase = CaTIES_EvsMMTxClient.createTestCase(0, sentence);
		logger.debug(testCase);
		try {
			String result = evsMMTxService.processMessage(testCase);
			logger.debug(result);
		} finally {
			destroyServiceFromFactory();
		}
	}

	/**
	 * Retrieve a grid factory object.
	 * 
	 */
	private static void createGridFactory() {
		try {
			org.gridforum.ogsi.OGSIServiceGridLocator gridLocator = new org.gridforum.ogsi.OGSIServiceGridLocator();
			java.net.URL handle = new java.net.URL(caTIEsServiceHandleAsString);
			// A malformed handle or failed factory lookup is only printed. That leaves gridFactory
			// null, so the first createServiceFromFactory throws and runTests stops at its catch.
			gridFactory = new GridServiceFactory(gridLocator.getFactoryPort(handle));
		} catch (java.net.MalformedURLException x) {
			x.printStackTrace();
		} catch (org.globus.ogsa.GridServiceException x) {
			x.printStackTrace();
		}
	}

	private static void destroyGridFactory() {
		gridFactory = null;
	}
	
	private static void createServiceFromFactory() 
		throws java.net.MalformedURLException, java.rmi.RemoteException, org.ietf.jgss.GSSException {
		// Asks the factory for a new service instance and turns its locator into a stub.
		org.gridforum.ogsi.LocatorType locator = gridFactory.createService();
		EvsMMTxServiceGridLocator evsMMTxServiceLocator = new EvsMMTxServiceGridLocator();
		evsMMTxService = evsMMTxServiceLocator.getEvsMMTxPort(locator);
		// The stub is secured here, before any message is sent on it.
		CaTIES_EvsMMTxClient.secureGridService(evsMMTxService);
	}
	
	private static void destroyServiceFromFactory() {
		// Faults are printed and not thrown, so calling this from a finally block keeps the
		// original exception from processMessage.
		try {
			evsMMTxService.destroy();
		} catch (org.gridforum.ogsi.ServiceNotDestroyedFaultType x) {
			x.printStackTrace();
		} catch (org.gridforum.ogsi.FaultType x) {
			x.printStackTrace();
		} catch (java.rmi.RemoteException x) {
			x.printStackTrace();
		}
	}
	
	private static void createServiceDirectly() 
		throws java.net.MalformedURLException, java.rmi.RemoteException, org.ietf.jgss.GSSException {
		// Binds to one existing instance handle instead of creating one through the factory.
		java.net.URL handle = new java.net.URL("http://203.0.113.18:8080/ogsa/services/caTIES/secure/EvsMMTx/hash-32879825-1139085785593");
		EvsMMTxServiceGridLocator evsMMTxServiceLocator = new EvsMMTxServiceGridLocator();
		evsMMTxService = evsMMTxServiceLocator.getEvsMMTxPort(handle);
		CaTIES_EvsMMTxClient.secureGridService(evsMMTxService);
	}
	
	/**
	 * Secure the underlying grid service.
	 * 
	 * @param evsMMTxService the service to be secured.
	 * @throws org.ietf.jgss.GSSException
	 */
	private static void secureGridService(EvsMMTxPortType evsMMTxService) throws org.ietf.jgss.GSSException {
		// Only in secure mode: requests message-level encryption and sets the authorization
		// property. It also attaches a GSS credential built from the logged-in credential's
		// private key and certificate chain, usable to initiate and accept; globusCredential must
		// already have been set by login.
		if (System.getProperty("secure.connection") != null 
				&& System.getProperty("secure.connection").equals("true")) {
			((Stub)evsMMTxService)._setProperty("org.globus.security.secConv.msg.type",
			org.globus.ogsa.impl.security.Constants.ENCRYPTION);
			((Stub)evsMMTxService)._setProperty("org.globus.ogsa.security.authorization",
			org.globus.ogsa.impl.security.authorization.NoAuthorization.getInstance());
			org.globus.gsi.gssapi.GlobusGSSCredentialImpl gsscred =
			new org.globus.gsi.gssapi.GlobusGSSCredentialImpl(new org.globus.gsi.X509Credential(globusCredential.getPrivateKey(),
			globusCredential.getCertificateChain()), org.ietf.jgss.GSSCredential.INITIATE_AND_ACCEPT);
			((Stub)evsMMTxService)._setProperty("org.globus.gsi.credentials", gsscred);
		}
	}

	private static void directAccessPhraseTest(String phrase) throws Exception {
		createServiceFromFactory();
		// Phrase requests use a Limit of 10.
		String testCase = CaTIES_EvsMMTxClient.createPhraseTestCase(10, phrase);
		logger.debug(testCase);
		String result = evsMMTxService.processMessage(testCase);
		logger.debug(result);
		destroyServiceFromFactory();
	}

	/**
	 * This routine tests passing an XML block of sentence requests to the server
	 * via the message wrapper.
	 *
	 */
	
	protected static void processBlockRequest() {
		try {
			SAXBuilder builder = new SAXBuilder();
			// Do not resolve external entities in the request file.
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// The file is read from the working directory, and the stream is closed in the finally
			// even when parsing fails.
			FileInputStream inputStream = new FileInputStream
				(new File("sentenceBlockRequest.xml"));
			Document doc;
			try {
				doc = builder.build(inputStream);
			} finally {
				inputStream.close();
			}
			// The parse only logs what it finds; the document is sent unchanged.
			testSentenceRequestBlockParse(doc);
			String request = CaTIES_JDomUtils.convertDocumentToString(doc, null);
			logger.debug(request);
			// One service instance serves the whole block and is destroyed afterwards even if the
			// call fails.
			createServiceFromFactory();
			try {
				String result = evsMMTxService.processMessage(request);
				logger.debug(result);
			} finally {
				destroyServiceFromFactory();
			}
			
		} catch (Exception x) {
			x.printStackTrace();
		}
	}
	
	protected static void testSentenceRequestBlockParse(Document doc) {

		try {
			Element requestRootElement = doc.getRootElement();
			// Documents with any other root name are ignored without a message.
			if (requestRootElement.getName().equals("SentenceRequestBlock")) {
				String limitAsString = requestRootElement.getAttributeValue("Limit");
				int candidateLimit = -1;
				if (limitAsString != null) {
					// A non-numeric Limit throws a NumberFormatException that the catch below
					// prints; an absent Limit defaults to 1.
					candidateLimit = new Integer(limitAsString).intValue();
				} else {
					candidateLimit = 1;
				}
				logger.debug("Got limit of " + candidateLimit);
				logger.debug("Processing sentence request block.");
				// //SentenceRequest matches SentenceRequest elements at any depth in the document,
				// not only direct children of the root.
				XPath xpath = XPath.newInstance("//SentenceRequest");
				List results = xpath.selectNodes(requestRootElement);
				if (results != null) {
					Iterator i = results.iterator();
					while (i.hasNext()) {

						Element sentenceRequestElement = (Element) i.next();
						// getText returns only the element's own text, not the text of child
						// elements such as Sentence.
						logger.debug(sentenceRequestElement.getText());
					}
				} else {
					System.out.println("No SentenceRequest children in SentenceRequestBlock.");
				}
			}
		} catch (Exception x) {
			x.printStackTrace();
		}
	}

	/**
	 * Cleanup hook run after the tests; it currently does nothing.
	 *
	 */
	public static void destroy() {
		try {
			if (System.getProperty("secure.connection") != null 
					&& System.getProperty("secure.connection").equals("true")) {
			}
		} catch (Exception x) {
			x.printStackTrace();
		}
	}
}
