/*
 * Runs the search request saved in each readable file of a test directory against a search command
 * processor, pages through the XML responses, groups the returned documents by patient and logs
 * each patient that has more than one document. The processor is reached either through a remote
 * CaTIES_Dispatcher or through a class named by searchServiceCommandProcessorName that is
 * instantiated locally, as isRemote chooses. openDispatcherConnection must run before
 * processTestCase, because it creates the commandWrapper document that processCommand sends, and
 * every request and response passes through that one shared document. patientFolders is rebuilt
 * for each test file and filled by xmlDeSerializeResponseElement as each response page arrives.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.dispatcher.search;

import edu.jalvanex.opi.caBIG.caTIES.client.dispatcher.CaTIES_Dispatcher;
import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_JDomUtils;
import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_PropertyLoader;
import edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.CaTIES_CommandProcessor;
import edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.search.CaTIES_LuceneCrawlerInf;
import edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.search.CaTIES_LuceneSortingCrawler;
import edu.jalvanex.opi.caBIG.common.CaBIG_LobUtilities;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.xpath.XPath;

/**
 * Class to send queries from a directory of test files to a CaTIES search service, then receive
 * the results of a search for temporally related pathology reports, group the reports by patient
 * and log them.
 */
public class CaTIES_LuceneTemporalClient {
    private static final Logger logger = Logger.getLogger(CaTIES_LuceneTemporalClient.class);

    /**
     * Set only in local mode by openDispatcherConnection; the object must also be a
     * CaTIES_CommandProcessor, because closeDispatcherConnection casts it to one.
     */
    private CaTIES_LuceneCrawlerInf localDispatcher = null;

    /**
     * Shared command document: it holds the Request before processCommand and the Response after
     * it, and in local mode the whole document is replaced after each call.
     */
    private Document commandWrapper = null;

    /**
     * Used only in remote mode.
     */
    private CaTIES_Dispatcher dispatcher = null;

    private String searchServiceUri = null;

    private String searchServiceCommandProcessorName = null;

    private boolean isRemote = true;

    /**
     * One parser shared by test file reading and local response parsing.
     */
    private static final SAXBuilder builder = new SAXBuilder();

    private boolean isAnonymous = true;
    
    private String testSetDirectory;

    private final HashMap<String, Integer> reportCountsPerPatientUuid = new HashMap<String, Integer>();
    
    /**
     * Patients keyed by the patientId attribute; cleared before each paging loop so each test
     * file's grouping stands alone.
     */
    private final HashMap<String, CaTIES_TestPatient> patientFolders = new HashMap<String, CaTIES_TestPatient>();
    
    /**
     * Configures a local run with CaTIES_LuceneSortingCrawler as the processor and the test
     * directory from the caties.searcher.test.dir system property; the URI and anonymous settings
     * are only read in remote mode.
     */
    public static void main(String[] args) {
        try {
	      new CaTIES_PropertyLoader();
	      CaTIES_LuceneTemporalClient searchClient = new CaTIES_LuceneTemporalClient();
	      searchClient.setTestSetDirectory(System.getProperty("caties.searcher.test.dir"));
	      searchClient.setSearchServiceUri("http://localhost:8080/wsrf/services/public_test/Dispatcher");
	      searchClient.setAnonymous(false);
	      searchClient.setRemote(false);
	      searchClient.setSearchServiceCommandProcessorName(CaTIES_LuceneSortingCrawler.class.getName());
	      searchClient.execute();
        }
        catch (Exception e) {
	      e.printStackTrace();
        }
    }

    public void execute() {
        // Runs the whole test directory Short.MAX_VALUE (32767) times, opening and closing the
        // connection on every pass.
        for (int idx = 0; idx < Short.MAX_VALUE; idx++) {
	      processTestCases();
        }
    }

    protected void processTestCases() {
        try {
	      openDispatcherConnection();

	      File testFileDirectory = new File(getTestSetDirectory());

	      // A missing path or one that is not a directory skips every file, but the connection is
	      // still opened and closed.
	      if (testFileDirectory.exists() && testFileDirectory.isDirectory()) {
	          logger.debug("Found directory " + testFileDirectory.getCanonicalPath());
	          File[] testFiles = testFileDirectory.listFiles();
	          for (int idx = 0; idx < testFiles.length; idx++) {
		        File testFile = testFiles[idx];
		        logger.debug("Found file to test called " + testFile.getCanonicalPath());
		        // The regex must match the whole name, so only names ending in cvsignore are
		        // skipped.
		        if (testFile.getName().matches("^.*cvsignore$")) {
			      continue;
		        }
		        if (testFile.canRead()) {
		            processTestCase(testFile);
		        }
	          }
	      }
	      closeDispatcherConnection();
        }
        catch (Exception x) {
	      x.printStackTrace();
        }
    }

    protected void openDispatcherConnection() {
        if (isRemote()) {
	      dispatcher = new CaTIES_Dispatcher();
	      dispatcher.setDispatcherUriName(getSearchServiceUri());
	      dispatcher.setAnonymousAuthentication(isAnonymous());
	      dispatcher.setEncrypted(false);
	      dispatcher.setCommandProcessorClassName(getSearchServiceCommandProcessorName());
	      try {
	          dispatcher.connect();
	      }
	      catch (Exception e) {
	          e.printStackTrace();
	      }
	      commandWrapper = dispatcher.getCommandWrapper();
        }
        else {
	      Class<?> localDispatcherClass = null;
	      try {
	          // The class is loaded by name and instantiated through its no-argument constructor;
	          // if that fails, the error is printed, localDispatcher keeps its previous value and
	          // the wrapper below is still built.
	          localDispatcherClass = Class.forName(getSearchServiceCommandProcessorName());
	          Object dispatcherObject = localDispatcherClass.newInstance();
	          // The path comes from a classpath URL, whose file part encodes spaces as %20; these
	          // are turned back into spaces so the processor gets a usable file path.
	          File propertiesFile = new File(getClass().getResource("/config/caTIES.properties").getFile());
	          if (dispatcherObject instanceof CaTIES_CommandProcessor) {
		        ((CaTIES_CommandProcessor) dispatcherObject).setPropertiesFilePath(propertiesFile.getAbsolutePath()
			        .replaceAll("%20", " "));
		        ((CaTIES_CommandProcessor) dispatcherObject)
			        .setAuthorized(true);
	          }
	          localDispatcher = (CaTIES_LuceneCrawlerInf) dispatcherObject;
	      }
	      catch (ClassNotFoundException e) {
	          e.printStackTrace();
	      }
	      catch (InstantiationException e) {
	          e.printStackTrace();
	      }
	      catch (IllegalAccessException e) {
	          e.printStackTrace();
	      }
	      // Local mode builds the wrapper by hand, with action new and the processor class name,
	      // where remote mode takes it from the dispatcher.
	      commandWrapper = new Document(new Element("CaTIESCommand"));
	      commandWrapper.getRootElement().setAttribute("action", "new");
	      commandWrapper.getRootElement().setAttribute("className",
		    getSearchServiceCommandProcessorName());
        }
    }

    protected void closeDispatcherConnection() {
        if (isRemote()) {
	      try {
	          dispatcher.disconnect();
	      }
	      catch (Exception e) {
	          e.printStackTrace();
	      }
        }
        else {
	      ((CaTIES_CommandProcessor) localDispatcher).dispose();
	      // Cleared so that the next openDispatcherConnection must create a fresh processor.
	      localDispatcher = null;
        }
    }

    private void processTestCase(final File testFile) {
        try {
	      logger.debug("Processing " + testFile.getAbsolutePath());

	      FileInputStream testStream = new FileInputStream(testFile);
	      Document testDoc;
	      try {
	          // The stream is closed in finally, so a parse failure does not leave the file open.
	          testDoc = builder.build(testStream);
	      }
	      finally {
	          testStream.close();
	      }

	      if (isRemote()) {
	          // Remote mode takes a fresh wrapper from the dispatcher for each test file.
	          commandWrapper = dispatcher.getCommandWrapper();
	      }

	      reportCountsPerPatientUuid.clear();

	      // The action changes from new to process, and the test root is cloned into a new Request
	      // because a JDOM element can have only one parent.
	      commandWrapper.getRootElement().setAttribute("action", "process");
	      Element requestElement = new Element("Request");
	      requestElement.addContent((Element) testDoc.getRootElement().clone());
	      commandWrapper.getRootElement().addContent(requestElement);
	      processCommand();

	      // The Response is detached so that the next processCommand does not send it back; its
	      // text is a LOB encoding that decodeLob turns into an XML string. A null result, when no
	      // Response exists, ends this test file in the outer catch.
	      Element responseElement = removeResponseElement();

	      Document responseDocument = CaTIES_JDomUtils.convertXmlToDocument((String) CaBIG_LobUtilities
		        .decodeLob(responseElement.getText().getBytes()));
	      responseElement = responseDocument.getRootElement();

	      patientFolders.clear();
	      
	      // Paging loop: each page is printed and its Document children are added to
	      // patientFolders. It stops on an empty page, on a missing processingState or on FINISHED
	      // in any letter case; otherwise it sends the wrapper again to fetch the next page.
	      for (; true;) {
	          System.out.println(CaTIES_JDomUtils.convertElementToString(responseElement,
		        Format.getPrettyFormat()));
	          if (isEmptyResponse(responseElement)) {
		        break;
	          }

	          this.xmlDeSerializeResponseElement(responseElement);
	          
	          String processingState = responseElement.getAttributeValue("processingState");
	          if(processingState == null) {
	        	  break;
	          }
	          if (processingState.equalsIgnoreCase("FINISHED")) {
		        break;
	          }
	          this.processCommand();
	          responseElement = CaTIES_JDomUtils.convertXmlToDocument((String) CaBIG_LobUtilities
		        .decodeLob(this.removeResponseElement().getText().getBytes())).getRootElement();
	      }

	      int patientCounter = 0;
	      ArrayList<CaTIES_TestPatient> allPatients = new ArrayList<CaTIES_TestPatient>();
	      allPatients.addAll(patientFolders.values());
	      
	      // Patients follow CaTIES_TestPatient's own ordering. Only those with at least two
	      // reports are logged, numbered from 0, followed by their report uuids in the report
	      // type's sort order.
	      Collections.sort(allPatients);
	      
	      for(CaTIES_TestPatient testPatient : allPatients) {
	    	  ArrayList<CaTIES_TestPathologyReport> reportsForPatient = testPatient.getSortedEventsAsList();
	    	  if(reportsForPatient.size() > 1) {
	    		  logger.info(patientCounter++ + ") " + testPatient.getUuid());
	    		  Collections.sort(reportsForPatient);
	    		  for(CaTIES_TestPathologyReport testPathologyReport : reportsForPatient) {
	    			  String reportUuid = testPathologyReport.getUuid();
	    			  logger.info("\t" + reportUuid);
	    		  }
	    	  }
	      }
        }
        catch (Exception x) {
	      x.printStackTrace();
        }
    }

    /**
     * Reads documentId, patientId and eventDateTime from each Document child and creates a patient
     * folder the first time a patientId appears, so reports from later pages join the patients
     * created on earlier pages. An exception is printed and skips the page's remaining children.
     */
    protected void xmlDeSerializeResponseElement(final Element responseElement) {
        try {
    	List<Element> pathologyReportElements = responseElement
        .getChildren("Document");

	      for (Element pathologyReportElement : pathologyReportElements) {
		        String uuid = pathologyReportElement.getAttributeValue("documentId");
		        String patientUuid = pathologyReportElement.getAttributeValue("patientId");
		        String collectionDateTime = pathologyReportElement.getAttributeValue("eventDateTime");
		        CaTIES_TestPatient patient = patientFolders.get(patientUuid);
		        if (patient == null) {
		        	patient = new CaTIES_TestPatient();
		        	patient.setUuid(patientUuid);
		        	patientFolders.put(patientUuid, patient);
		        }
		        patient = patientFolders.get(patientUuid);
		        CaTIES_TestPathologyReport pathologyReport = new CaTIES_TestPathologyReport();
		        pathologyReport.setUuid(uuid);
		        pathologyReport.setCollectionDateTime(collectionDateTime);
		        patient.getSortedEvents().add(pathologyReport);
	          }
        }
        catch(Exception x) {
        	x.printStackTrace();
        }
    }
    
    protected void processCommand() {
        // Serialized before the call, but only the local path sends this string.
        String requestString = CaTIES_JDomUtils.convertDocumentToString(commandWrapper, null);
        try {
	      String responseString = null;
	      if (isRemote()) {
	          // Remote mode removes the first Request and appends a copy of the returned element,
	          // so the wrapper carries the dispatcher's reply into the next page request.
	          Element responseElement = dispatcher.processCommand();
	          clearRequestElement();
	          commandWrapper.getRootElement().addContent((Element) responseElement.clone());
	      }
	      else {
	          responseString = localDispatcher.processCommand(requestString);
	          // Local mode replaces the whole wrapper with the parsed reply; the bytes use the
	          // platform default charset.
	          commandWrapper = builder.build(new ByteArrayInputStream(responseString.getBytes()));
	      }

	      logger.debug(CaTIES_JDomUtils.convertDocumentToString(commandWrapper, Format.getPrettyFormat()));
        }
        catch (Exception e) {
	      e.printStackTrace();
        }
    }

    protected void clearRequestElement() {
        try {
	      // //Request matches at any depth, but only the first match is used, and removeContent on
	      // the root detaches it only if it is a direct child of the root.
	      XPath xpath = XPath.newInstance("//Request");
	      List requests = xpath.selectNodes(commandWrapper);
	      if (requests.size() > 0) {
	          commandWrapper.getRootElement().removeContent((Element) requests.iterator()
		        .next());
	      }
        }
        catch (JDOMException e) {
	      e.printStackTrace();
        }
    }

    protected Element removeResponseElement() {
        Element responseElement = null;
        try {
	      // The same first-match rule as clearRequestElement applies, and a match that is not a
	      // direct child is returned but stays in place; null means no Response was found.
	      XPath xpath = XPath.newInstance("//Response");
	      List results = xpath.selectNodes(commandWrapper);
	      if (results.size() > 0) {
	          responseElement = (Element) results.iterator().next();
	          commandWrapper.getRootElement().removeContent(responseElement);
	      }
        }
        catch (JDOMException e) {
	      e.printStackTrace();
        }
        return responseElement;
    }

    /**
     * Null counts as empty; otherwise a Response with 0 child elements is empty and ends the
     * paging loop.
     */
    protected boolean isEmptyResponse(final Element responseElement) {
	boolean result = false;
        if (responseElement == null) {
	      result = true;
        }
        else {
	      int childCount = responseElement.getChildren().size();
	      logger.debug("There are " + childCount + " elements in the response ");
	      result = (childCount > 0) ? false : true;
        }
	return result;
    }

    /**
     * Counts only direct PathologyReport children and expects a non-null element.
     */
    protected boolean hasPathologyReports(final Element responseElement) {
	boolean result = false;
        int pathologyReportCount = responseElement.getChildren("PathologyReport")
	        .size();
        logger.debug("There are " + pathologyReportCount + " pathology reports in the response ");
        result =  (pathologyReportCount > 0) ? true : false;
	return result;
    }

    public String getSearchServiceUri() {
        return searchServiceUri;
    }

    public void setSearchServiceUri(final String searchServiceUri) {
        this.searchServiceUri = searchServiceUri;
    }

    public boolean isAnonymous() {
        return isAnonymous;
    }

    public void setAnonymous(final boolean isAnonymous) {
        this.isAnonymous = isAnonymous;
    }

    public String getTestSetDirectory() {
        return testSetDirectory;
    }

    public void setTestSetDirectory(final String testSetDirectory) {
        // Echoes the value to standard output; a null value makes new File in processTestCases
        // throw, and that catch prints the error.
        System.out.println("Setting test directory to " + testSetDirectory);
        this.testSetDirectory = testSetDirectory;
    }

    public String getSearchServiceCommandProcessorName() {
        return searchServiceCommandProcessorName;
    }

    public void setSearchServiceCommandProcessorName(
	        final String searchServiceCommandProcessorName) {
        this.searchServiceCommandProcessorName = searchServiceCommandProcessorName;
    }

    public boolean isRemote() {
        return isRemote;
    }

    public void setRemote(final boolean isRemote) {
        this.isRemote = isRemote;
    }
}
