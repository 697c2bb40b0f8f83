/*
 * Sends a query for pathology documents matching one search concept, wrapped in a random element
 * with a count of 50, through a shared CaTIES_LuceneSortingCrawler over an on-disk Lucene index.
 * testAll sends the initial query, then empty continuation commands until a decoded reply's
 * processingState reads FINISHED. Each reply's Response text is decoded into a second XML document
 * whose Document children supply ids. The ids are pooled in a static set, written one per line to
 * a text file, and must number at least 50 distinct values.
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

public class CaTIES_LuceneSortingCrawlerTest018 {

	/**
	 * Exists once per class, so every continuation reaches the instance that received the initial
	 * query; it is closed only after the test finishes.
	 */
	private static CaTIES_LuceneSortingCrawler c = null;
	/**
	 * Pools documentId values from every page. Repeats across pages count once, so the final size
	 * is the number of distinct ids.
	 */
	private static HashSet<String> documentIds = new HashSet<String>();
	
	
	@BeforeClass
	public static void setUpBeforeClass() throws Exception
	{
		// Initialize properties
		new CaTIES_PropertyLoader();
		ApplicationLauncher.doLog4JSetup();
		c = new CaTIES_LuceneSortingCrawler();
		c.setProperty("caties.lucene.index","Z:/ties/indices/PRODINDEX");
		// The index path is set before establishLuceneIndex is called, and the setup relies on
		// that order to open this directory.
		c.establishLuceneIndex();
		c.setAuthorized(true);
		c.setActivityLogging(false);
		
	}

	@AfterClass
	public static void tearDownAfterClass() throws Exception
	{
		// Clears the static set, which would otherwise keep these ids for the rest of the JVM run.
		documentIds.clear();
		c.closeIndex();
	}

	@Before
	public void setUp() throws Exception
	{
	}

	@After
	public void tearDown() throws Exception
	{
	}

	/**
	 * Keeps the three dependent steps in one method, since JUnit guarantees no order between
	 * separate test methods.
	 */
	@Test
	public void testAll()
	{
		// The checked exceptions come only from checkDocumentIdsTest writing its file; assertion
		// errors from any step reach JUnit unchanged.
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
	
	/**
	 * Sends the full query once, adds each Document's id to the set, then checks the Response root
	 * and its five progress attributes.
	 */
	private void initialQueryTest()
	{
		String query = generateQueryForTest();
		Object responseObj = c.processCommand(query);
		Document responseDocument = CaTIES_JDomUtils.convertXmlToDocument((String) responseObj);
		// Decodes the text of the outer Response child into the inner reply XML; both casts assume
		// String results.
		String responseDecoded = (String) CaBIG_LobUtilities.decodeLob(responseDocument.getRootElement().getChild("Response").getText().getBytes());
		Assert.assertTrue(responseDecoded.length()>0);
		Document doc = CaTIES_JDomUtils.convertXmlToDocument(responseDecoded);
		Element responseElement = doc.getRootElement();
		// A page with no Document children adds nothing, but a child without documentId fails the
		// test.
		for(Object documentElementObj : responseElement.getChildren("Document"))
		{
			Assert.assertTrue(documentElementObj instanceof Element);
			Element documentElement = (Element) documentElementObj;
			String documentId = documentElement.getAttributeValue("documentId");
			Assert.assertNotNull(documentId);
			documentIds.add(documentId);
			
		}
		Assert.assertNotNull(responseElement);
		Assert.assertNotNull(responseElement.getName());
		Assert.assertTrue(responseElement.getName().equals("Response"));
		Assert.assertNotNull(responseElement.getAttributeValue("processingState"));
		Assert.assertNotNull(responseElement.getAttributeValue("cumulativePayLoadSize"));
		Assert.assertNotNull(responseElement.getAttributeValue("responsePayLoadSize"));
		Assert.assertNotNull(responseElement.getAttributeValue("iterationIndexSearches"));
		Assert.assertNotNull(responseElement.getAttributeValue("totalIndexSearches"));
		
	}
	
	/**
	 * Keeps sending continuation commands until the crawler reports FINISHED.
	 */
	private void runPullMoreDocsTest()
	{
		// Holds an empty Request, so it carries no query itself and depends on the initial query
		// already sent to the same crawler.
		String query = generateContinuation();

		String processingState;
		// Sends at least one continuation and stops only when processingState equals FINISHED in
		// any letter case.
		do
		{
			Object responseObj = c.processCommand(query);
			Document responseDocument = CaTIES_JDomUtils.convertXmlToDocument((String) responseObj);
			String responseDecoded = (String) CaBIG_LobUtilities.decodeLob(responseDocument.getRootElement().getChild("Response").getText().getBytes());
			Assert.assertTrue(responseDecoded.length()>0);
			Document doc = CaTIES_JDomUtils.convertXmlToDocument(responseDecoded);
			Element responseElement = doc.getRootElement();
			Assert.assertNotNull(responseElement);
			Assert.assertNotNull(responseElement.getName());
			Assert.assertTrue(responseElement.getName().equals("Response"));
			Assert.assertNotNull(responseElement.getAttributeValue("processingState"));
			Assert.assertNotNull(responseElement.getAttributeValue("cumulativePayLoadSize"));
			Assert.assertNotNull(responseElement.getAttributeValue("responsePayLoadSize"));
			Assert.assertNotNull(responseElement.getAttributeValue("iterationIndexSearches"));
			Assert.assertNotNull(responseElement.getAttributeValue("totalIndexSearches"));
			
			// Already asserted non-null above, so the loop condition cannot call equalsIgnoreCase
			// on null.
			processingState = responseElement.getAttributeValue("processingState");
			displayResponseElement(responseElement);
			
			for(Object documentElementObj : responseElement.getChildren("Document"))
			{
				Assert.assertTrue(documentElementObj instanceof Element);
				Element documentElement = (Element) documentElementObj;
				String documentId = documentElement.getAttributeValue("documentId");
				Assert.assertNotNull(documentId);
				documentIds.add(documentId);
			}
			
		} while(!(processingState.equalsIgnoreCase("FINISHED")));
		
	}

	/**
	 * Prints four of the progress attributes once per page; responsePayLoadSize is not among them.
	 */
	private void displayResponseElement(Element responseElement) {
		StringBuffer sb = new StringBuffer();
		sb.append("processingState " + responseElement.getAttributeValue("processingState") + "\n");
		sb.append("cumulativePayLoadSize " + responseElement.getAttributeValue("cumulativePayLoadSize") + "\n");
		sb.append("iterationIndexSearches " + responseElement.getAttributeValue("iterationIndexSearches") + "\n");
		sb.append("totalIndexSearches " + responseElement.getAttributeValue("totalIndexSearches") + "\n");
		System.out.println(sb.toString());
	}


	/**
	 * Fails on an empty set, writes the ids in set order, then requires at least 50. That
	 * threshold equals the count on the random element in generateQueryForTest.
	 */
	private void checkDocumentIdsTest() throws FileNotFoundException, IOException
	{
			
		Assert.assertFalse(documentIds.isEmpty());
		System.out.println("Got " + documentIds.size() + " documents.");
		StringBuffer sb = new StringBuffer();
		for(String documentIdString : documentIds)
		{
			sb.append(documentIdString + "\n");
		}
		// Deletes any existing file at this path and recreates it, so the file holds only this
		// run's ids.
		File f = new File("C:/Users/jdoe/Desktop/PE_Concept_Query.txt");
		if(f.exists())
			f.delete();
		f.createNewFile();
		FileUtils.setContents(f,sb.toString());
		// Checked after writing, so the ids are saved even when too few come back.
		Assert.assertTrue(documentIds.size()>=50);
		
	}


	
	
	/**
	 * Builds the initial command: process action, crawler class name, the query inside Request,
	 * and the requesting user.
	 */
	private String generateQueryForTest()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<CaTIESCommand action=\"process\" className=\"edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.search.CaTIES_LuceneSortingCrawler\" uuid=\"2249deac-05fc-4bfe-a685-1aeb440c1d6c\">\n");
		sb.append("  <Request>\n");
		sb.append("    <query xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://caties.example/caties/schemas/catiesquery.xsd\">");
		sb.append("      <conditions>\n");
		sb.append("        <condition>\n");
		// The random element carries count 50 around the same variable element that the query
		// names.
		sb.append("          <random count=\"50\">\n");
		sb.append("            <variable code=\"34574-4\" name=\"Surgical Pathology Tissue Dx\" system=\"LN\" />\n");
		sb.append("          </random>\n");
		sb.append("          <events>\n");
		sb.append("            <eventcondition id=\"0\">\n");
		// Both parts must hold: the document type is PATHOLOGY and the search term matches the one
		// concept code.
		sb.append("              <and>\n");
		sb.append("                <eq>\n");
		sb.append("                  <variableComponent>Document Type</variableComponent>\n");
		sb.append("                  <ctext>PATHOLOGY</ctext>\n");
		sb.append("                </eq>\n");
		sb.append("                <eq>\n");
		sb.append("                  <variableComponent>Search Term</variableComponent>\n");
		// This ccode names no sectionType attribute, so the term is given without a section.
		sb.append("                  <ccode code=\"AC0006118\" name=\"brain tumor\" system=\"NCIMETA\" />\n");
		sb.append("                </eq>\n");
		sb.append("              </and>\n");
		sb.append("            </eventcondition>\n");
		sb.append("          </events>\n");
		sb.append("        </condition>\n");
		sb.append("      </conditions>\n");
		sb.append("    </query>\n");
		sb.append("  </Request>\n");
		sb.append("  <TiesUser LastName=\"Doe\" FirstName=\"Jane\" Organization=\"Example Imaging\" DistinguishedName=\"O=Example Imaging,OU=CATIES,OU=SPIRIT,CN=jdoe\" Study=\"Radiology QA\" Role=\"Researcher\" />\n");
		sb.append("</CaTIESCommand>\n");
		
		return sb.toString();

	}
	
	
	/**
	 * Builds the follow-up command with the same action and user, a different uuid from the
	 * initial query, and an empty Request.
	 */
	private String generateContinuation()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<CaTIESCommand action=\"process\" className=\"edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.search.CaTIES_LuceneSortingCrawler\" uuid=\"faa0a947-c75c-4206-9cbd-892ce60645b1\">\n");
		sb.append("  <Request>\n");
		sb.append("  </Request>\n");
		sb.append("  <TiesUser LastName=\"Doe\" FirstName=\"Jane\" Organization=\"Example Imaging\" DistinguishedName=\"O=Example Imaging,OU=CATIES,OU=SPIRIT,CN=jdoe\" Study=\"Radiology QA\" Role=\"Researcher\" />\n");
		sb.append("</CaTIESCommand>\n");
		
		return sb.toString();

	}

	
}
