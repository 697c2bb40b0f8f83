/*
 * Pages through every result of one search using a single crawler shared by the whole class, and
 * collects the distinct document ids it returns. setUpBeforeClass opens the crawler once, and
 * tearDownAfterClass clears the ids and closes the index. testAll runs three steps in a fixed
 * order: an initial query, then continuation commands until the crawler reports FINISHED, then a
 * check that writes the collected ids to a file and expects exactly 1117 of them. Both the crawler
 * and the id set are static so their state carries across these steps.
 */
package edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.search;

import edu.jalvanex.opi.caBIG.caTIES.client.ApplicationLauncher;
import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_JDomUtils;
import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_PropertyLoader;
import edu.jalvanex.opi.caBIG.caTIES.common.FileUtils;
import edu.jalvanex.opi.caBIG.common.CaBIG_LobUtilities;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashSet;

import org.jdom.Document;
import org.jdom.Element;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class CaTIES_LuceneSortingCrawlerTest016 {

	/**
	 * Static so the state the crawler holds after the initial query is still there for the
	 * continuation commands, which carry no query of their own.
	 */
	private static CaTIES_LuceneSortingCrawler c = null;
	
	/**
	 * Shared by all three steps; as a HashSet it counts an id returned on two pages only once, so
	 * the final size is the number of distinct ids.
	 */
	private static HashSet<String> documentIds = new HashSet<String>();
	
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		new CaTIES_PropertyLoader();
		ApplicationLauncher.doLog4JSetup();
		
		c = new CaTIES_LuceneSortingCrawler();
		c.setProperty("caties.lucene.index", "Z:/ties/indices/PRODINDEX");
		// The index property must be set before establishLuceneIndex, and authorization and
		// logging are set once here for every command the class sends.
		c.establishLuceneIndex();
		c.setAuthorized(true);
		
		c.setActivityLogging(false);
	}

	@AfterClass
	public static void tearDownAfterClass() throws Exception {
		documentIds.clear();
		// Runs after all tests, so the index stays open across the whole paging sequence.
		c.closeIndex();
	}
	
	@Before
	public void setUp() throws Exception {
	}

	@After
	public void tearDown() throws Exception {
	}

	@Test
	public void testAll() {
		
		// The order is required: the continuations depend on the initial query, and
		// checkDocumentIdsTest needs the ids both earlier steps collected. Only the file step
		// throws checked exceptions, and either one turns into a failed test carrying the
		// exception text.
		try {
			initialQueryTest();
			runPullMoreDocsTest();
			checkDocumentIdsTest();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Assert.fail(e.toString());
		} catch (IOException e) {
			e.printStackTrace();
			Assert.fail(e.toString());
		}
		
		
	}

	private void initialQueryTest() {
		
		String query = generateQueryForTest();
		
		Object responseObj = c.processCommand(query);
		
		Document responseDocument = CaTIES_JDomUtils.convertXmlToDocument((String) responseObj);
		
		// Same two-layer reply as the single query: an outer envelope whose Response text decodes
		// into the XML that holds the results.
		String responseDecoded = (String) CaBIG_LobUtilities.decodeLob(responseDocument.getRootElement().getChild("Response").getText().getBytes());
		
		
		
		Assert.assertTrue(responseDecoded.length() > 0);
		 
		Document doc = CaTIES_JDomUtils.convertXmlToDocument(responseDecoded);
		
		/**
		 * This has all the document ids in it
		 */
		Element responseElement = doc.getRootElement();
		
		// This JDOM getChildren returns an untyped list, hence the Object loop variable and the
		// instanceof check. Each Document child must carry a documentId.
		for (Object documentElementObj : responseElement.getChildren("Document")) {
			Assert.assertTrue(documentElementObj instanceof Element);
			Element documentElement = (Element) documentElementObj;
			
			String documentId = documentElement.getAttributeValue("documentId");
			Assert.assertNotNull(documentId);
			
			documentIds.add(documentId);
			
		}
		// Only the presence of the attributes is checked, not their values, because the first page
		// is not expected to be the last.
		Assert.assertNotNull(responseElement);
		Assert.assertNotNull(responseElement.getName());
		Assert.assertTrue(responseElement.getName().equals("Response"));
		Assert.assertNotNull(responseElement.getAttributeValue("processingState"));
		Assert.assertNotNull(responseElement.getAttributeValue("cumulativePayLoadSize"));
		Assert.assertNotNull(responseElement.getAttributeValue("responsePayLoadSize"));
		Assert.assertNotNull(responseElement.getAttributeValue("iterationIndexSearches"));
		Assert.assertNotNull(responseElement.getAttributeValue("totalIndexSearches"));
		
		
	}

	private void runPullMoreDocsTest() {
		
		
		// The continuation's Request is empty, so what comes back depends on the crawler state
		// left by initialQueryTest.
		String query = generateContinuation();
		
		String processingState = null;
		
		// As a do-while, it sends at least one continuation even if the initial reply was already
		// finished. The loop stops only when processingState equals FINISHED, compared ignoring
		// case.
		do {		
			Object responseObj = c.processCommand(query);
		
			Document responseDocument = CaTIES_JDomUtils.convertXmlToDocument((String) responseObj);

			String responseDecoded = (String) CaBIG_LobUtilities.decodeLob(responseDocument.getRootElement().getChild("Response").getText().getBytes());


			Assert.assertTrue(responseDecoded.length() > 0);

			Document doc = CaTIES_JDomUtils.convertXmlToDocument(responseDecoded);

			/**
			 * This has all the document ids in it
			 */
			Element responseElement = doc.getRootElement();
			
			Assert.assertNotNull(responseElement);
			Assert.assertNotNull(responseElement.getName());
			Assert.assertTrue(responseElement.getName().equals("Response"));
			Assert.assertNotNull(responseElement.getAttributeValue("processingState"));
			Assert.assertNotNull(responseElement.getAttributeValue("cumulativePayLoadSize"));
			Assert.assertNotNull(responseElement.getAttributeValue("responsePayLoadSize"));
			Assert.assertNotNull(responseElement.getAttributeValue("iterationIndexSearches"));
			Assert.assertNotNull(responseElement.getAttributeValue("totalIndexSearches"));
			
			
			 // Read after the non-null assertion above, so the loop condition never calls
			 // equalsIgnoreCase on null.
			 processingState = responseElement.getAttributeValue("processingState");

			displayResponseElement(responseElement);
			
			for (Object documentElementObj : responseElement.getChildren("Document")) {
				Assert.assertTrue(documentElementObj instanceof Element);
				Element documentElement = (Element) documentElementObj;
				
				String documentId = documentElement.getAttributeValue("documentId");
				Assert.assertNotNull(documentId);
				
				documentIds.add(documentId);
			}
		
		} while(!processingState.equalsIgnoreCase("FINISHED"));
		
	}
	
	/**
	 * Prints four of the root's attributes for each page; responsePayLoadSize is checked above but
	 * not printed.
	 */
	private void displayResponseElement(Element responseElement)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("processingState " + responseElement.getAttributeValue("processingState") + "\n");
		sb.append("cumulativePayLoadSize " + responseElement.getAttributeValue("cumulativePayLoadSize") + "\n");
		sb.append("iterationIndexSearches " + responseElement.getAttributeValue("iterationIndexSearches") + "\n");
		sb.append("totalIndexSearches " + responseElement.getAttributeValue("totalIndexSearches") + "\n");
		
		System.out.println(sb.toString());
	}

	private void checkDocumentIdsTest() throws FileNotFoundException, IOException {
		
		// An empty set fails here, before anything is written to disk.
		Assert.assertFalse(documentIds.isEmpty());
		System.out.println("Got " + documentIds.size() + " documents.");
		
		StringBuffer sb = new StringBuffer();
		
		for (String documentIdString : documentIds) {
			sb.append(documentIdString + "\n");
		}
		
		// Any existing file is deleted and recreated, so it holds only this run's ids, one per
		// line. HashSet iteration order is not defined, so the line order can differ between runs.
		File f = new File("C:/DOCUME~1/testuser/Desktop/open_mouth.txt");
		if(f.exists())
		{
			f.delete();
		}
		f.createNewFile();
		
		FileUtils.setContents(f, sb.toString());
		
		// Checked after the file is written, so the id list is saved even when the count is not
		// 1117.
		Assert.assertTrue(documentIds.size() == 1117);
		
	}
	
	/**
	 * Asks for up to 2000 radiology documents matching one coded term and the text terms lateral
	 * and flexion. The nested and adds an lt test on 2012 and a gt test on 2007 for Event Year.
	 */
	private String generateQueryForTest()
	{
		StringBuffer sb = new StringBuffer();

		sb.append("<CaTIESCommand action=\"process\" className=\"edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.search.CaTIES_LuceneSortingCrawler\" uuid=\"2249deac-05fc-4bfe-a685-1aeb440c1d6c\">\n");
		sb.append("  <Request>\n");
		
		sb.append("    <query xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://caties.example/caties/schemas/catiesquery.xsd\">\n");
		sb.append("      <conditions>\n");
		sb.append("        <condition>\n");
		sb.append("          <all count=\"2000\">\n");
		sb.append("            <variable code=\"34574-4\" name=\"Surgical Pathology Tissue Dx\" system=\"LN\" />\n");
		sb.append("          </all>\n");
		sb.append("          <events>\n");
		sb.append("            <eventcondition id=\"0\">\n");
		sb.append("              <and>\n");
		sb.append("                <eq>\n");
		sb.append("                  <variableComponent>Document Type</variableComponent>\n");
		sb.append("                  <ctext>RADIOLOGY</ctext>\n");
		sb.append("                </eq>\n");
		sb.append("                <eq>\n");
		sb.append("                  <variableComponent>Search Term</variableComponent>\n");
		sb.append("                  <ccode code=\"AC0240379\" name=\"Open mouth\" system=\"NCIMETA\" />\n");
		sb.append("                </eq>\n");
		sb.append("                <eq>\n");
		sb.append("                  <variableComponent>Search Term</variableComponent>\n");
		sb.append("                  <ctext>lateral</ctext>\n");
		sb.append("                </eq>\n");
		sb.append("                <eq>\n");
		sb.append("                  <variableComponent>Search Term</variableComponent>\n");
		sb.append("                  <ctext>flexion</ctext>\n");
		sb.append("                </eq>\n");
		sb.append("                <and>\n");
		sb.append("                  <lt>\n");
		sb.append("                    <variableComponent>Event Year</variableComponent>\n");
		sb.append("                    <cm unit=\"Year(s)\">2012</cm>\n");
		sb.append("                  </lt>\n");
		sb.append("                  <gt>\n");
		sb.append("                    <variableComponent>Event Year</variableComponent>\n");
		sb.append("                    <cm unit=\"Year(s)\">2007</cm>\n");
		sb.append("                  </gt>\n");
		sb.append("                </and>\n");
		sb.append("              </and>\n");
		sb.append("            </eventcondition>\n");
		sb.append("          </events>\n");
		sb.append("        </condition>\n");
		sb.append("      </conditions>\n");
		sb.append("    </query>\n");
		
		sb.append("  </Request>\n");
		/**
		 * This part will need to come in from the query
		 */
		sb.append("  <TiesUser LastName=\"Tester\" FirstName=\"Sam\" Organization=\"Example Radiology\" DistinguishedName=\"O=Example Radiology,OU=CATIES,OU=SPIRIT,CN=testuser\" Study=\"Radiology QA\" Role=\"Researcher\" />\n");
		sb.append("</CaTIESCommand>\n");
		return sb.toString();
		
		
	}
		
	/**
	 * Uses the same className and TiesUser as the initial command but a different uuid and an
	 * empty Request, so it adds no search terms.
	 */
	private String generateContinuation()
	{
		StringBuffer sb = new StringBuffer();

		sb.append("<CaTIESCommand action=\"process\" className=\"edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.search.CaTIES_LuceneSortingCrawler\" uuid=\"faa0a947-c75c-4206-9cbd-892ce60645b1\">\n");
		sb.append("  <Request>\n");
		
		sb.append("  </Request>\n");
		/**
		 * This part will need to come in from the query
		 */
		sb.append("  <TiesUser LastName=\"Tester\" FirstName=\"Sam\" Organization=\"Example Radiology\" DistinguishedName=\"O=Example Radiology,OU=CATIES,OU=SPIRIT,CN=testuser\" Study=\"Radiology QA\" Role=\"Researcher\" />\n");
		sb.append("</CaTIESCommand>\n");
		return sb.toString();
		
	
	}

}
