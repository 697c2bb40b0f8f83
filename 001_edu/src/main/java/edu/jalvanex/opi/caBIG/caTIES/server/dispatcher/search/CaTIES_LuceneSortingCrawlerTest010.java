/*
 * Sends a single hand-built search command to CaTIES_LuceneSortingCrawler and verifies that a
 * well-formed reply comes back, without looking at any results. Before each test, setUp loads
 * properties and logging. runTest points the crawler at an index directory, opens it, and hands it
 * the string from generateQueryForTest. The reply's Response child holds LOB-encoded text. Once
 * decoded, that text must parse as XML whose root is Response and carries five processing
 * attributes.
 */
package edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.search;

import edu.jalvanex.opi.caBIG.caTIES.client.ApplicationLauncher;
import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_JDomUtils;
import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_PropertyLoader;
import edu.jalvanex.opi.caBIG.common.CaBIG_LobUtilities;

import org.jdom.Document;
import org.jdom.Element;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * There are no fields; runTest creates and closes its own crawler, so one run leaves nothing
 * behind for the next.
 */
public class CaTIES_LuceneSortingCrawlerTest010
{

    @Before
    public void setUp() throws Exception
    {
        // The instance is discarded at once, and the test depends only on the work its constructor
        // does.
        new CaTIES_PropertyLoader();
        ApplicationLauncher.doLog4JSetup();
    } 

    /**
     * Left empty, because runTest closes the index it opens itself.
     */
    @After
    public void tearDown() throws Exception
    {}

    /**
     * Nothing is caught here, so an exception from the crawler, the decoding or either parse fails
     * the test.
     */
    @Test
    public void runTest()
    {
        String query = generateQueryForTest();
        CaTIES_LuceneSortingCrawler c = new CaTIES_LuceneSortingCrawler();
        // The index directory is supplied as a property, and the test does this before
        // establishLuceneIndex runs.
        c.setProperty("caties.lucene.index","Z:/ties/indices/PRODINDEX");
        // Called before the try block, so an exception here skips the finally block and closeIndex
        // does not run.
        c.establishLuceneIndex();
        try {
        // Both flags are set before processCommand, which is the one call that reads the command
        // string.
        c.setAuthorized(true);
        c.setActivityLogging(false);
        // The result is typed Object and cast to String on the next line, so any other type ends
        // the test with a ClassCastException.
        Object responseObj = c.processCommand(query);
        // Parsing the outer reply lets the code find its Response child by name. A root without
        // that child makes getChild return null, and decoding then throws NullPointerException.
        Document responseDocument = CaTIES_JDomUtils.convertXmlToDocument((String)responseObj);
        
        //this should be LOB-encoded.
        String responseDecoded = (String) CaBIG_LobUtilities.decodeLob(responseDocument.getRootElement().getChild("Response").getText().getBytes());
        
        // A reply that decodes to an empty string fails here, before it is parsed.
        Assert.assertTrue(responseDecoded.length() > 0);
        // Writes the decoded reply to standard output so a run shows exactly what came back.
        System.out.println(responseDecoded);
        
        //the following should just check to see if the Response was built
        //properly
        Document doc = CaTIES_JDomUtils.convertXmlToDocument(responseDecoded);
        // The root checked from here on belongs to the decoded document, not to the outer reply.
        Element responseElement = doc.getRootElement();
        Assert.assertNotNull(responseElement);
        Assert.assertNotNull(responseElement.getName());
        // The comparison is case-sensitive, so only the exact name Response passes.
        Assert.assertTrue(responseElement.getName().equals("Response"));
        // These five checks require only that each attribute exists: JDOM gives null for a missing
        // one, and any value is accepted.
        Assert.assertNotNull(responseElement.getAttributeValue("processingState"));
        Assert.assertNotNull(responseElement.getAttributeValue("cumulativePayLoadSize"));
        Assert.assertNotNull(responseElement.getAttributeValue("responsePayLoadSize"));
        Assert.assertNotNull(responseElement.getAttributeValue("iterationIndexSearches"));
        Assert.assertNotNull(responseElement.getAttributeValue("totalIndexSearches"));
        } finally {
        // Closes the index opened above, whether or not the assertions pass.
        c.closeIndex();
        }
    }
    
    /**
     * Returns the command text, written one element per line.
     */
    private String generateQueryForTest()
    {
        // The fragments are appended in document order, and their nesting alone defines the
        // boolean query.
        StringBuffer sb = new StringBuffer();
        
        // The root carries the action, the class name of the crawler under test and a fixed uuid,
        // so every run sends the same identifier.
        sb.append("<CaTIESCommand action=\"process\" className=\"edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.search.CaTIES_LuceneSortingCrawler\" uuid=\"5a7112d2-82cd-427e-90af-09e9fd72a733\">\n");
        sb.append("  <Request>\n");
        // The query sits inside Request; the test does not validate it against the schema named in
        // xsi:schemaLocation.
        sb.append("<query xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://caties.example/caties/schemas/catiesquery.xsd\">\n");
        sb.append("  <conditions>\n");
        sb.append("    <condition>\n");
        // The all element holds a count attribute and one coded variable, and it sits outside the
        // events block below.
        sb.append("      <all count=\"50\">\n");
        sb.append("        <variable code=\"34574-4\" name=\"Surgical Pathology Tissue Dx\" system=\"LN\" />\n");
        sb.append("      </all>\n");
        sb.append("      <events>\n");
        sb.append("        <eventcondition id=\"0\">\n");
        // This and groups four children: a Document Type equality followed by three or groups.
        sb.append("          <and>\n");
        // Every eq pairs a variableComponent with a value, either ctext for plain text or ccode
        // for a coded concept.
        sb.append("            <eq>\n");
        sb.append("              <variableComponent>Document Type</variableComponent>\n");
        sb.append("              <ctext>RADIOLOGY</ctext>\n");
        sb.append("            </eq>\n");
        // Twelve alternatives: the text HCC in six section types, followed by one coded concept in
        // those same six section types.
        sb.append("            <or>\n");
        sb.append("              <eq>\n");
        sb.append("                <variableComponent>Search Term</variableComponent>\n");
        sb.append("                <ctext sectionType=\"Diagnosis\">HCC</ctext>\n");
        sb.append("              </eq>\n");
        sb.append("              <eq>\n");
        sb.append("                <variableComponent>Search Term</variableComponent>\n");
        sb.append("                <ctext sectionType=\"Examination\">HCC</ctext>\n");
        sb.append("              </eq>\n");
        sb.append("              <eq>\n");
        sb.append("                <variableComponent>Search Term</variableComponent>\n");
        sb.append("                <ctext sectionType=\"Findings\">HCC</ctext>\n");
        sb.append("              </eq>\n");
        sb.append("              <eq>\n");
        sb.append("                <variableComponent>Search Term</variableComponent>\n");
        sb.append("                <ctext sectionType=\"Impression\">HCC</ctext>\n");
        sb.append("              </eq>\n");
        sb.append("              <eq>\n");
        sb.append("                <variableComponent>Search Term</variableComponent>\n");
        sb.append("                <ctext sectionType=\"Report Text\">HCC</ctext>\n");
        sb.append("              </eq>\n");
        sb.append("              <eq>\n");
        sb.append("                <variableComponent>Search Term</variableComponent>\n");
        sb.append("                <ctext sectionType=\"Technique\">HCC</ctext>\n");
        sb.append("              </eq>\n");
        sb.append("              <eq>\n");
        sb.append("                <variableComponent>Search Term</variableComponent>\n");
        sb.append("                <ccode code=\"AC0019204\" name=\"Hepatocellular Carcinoma\" system=\"NCIMETA\" sectionType=\"Diagnosis\" />\n");
        sb.append("              </eq>\n");
        sb.append("              <eq>\n");
        sb.append("                <variableComponent>Search Term</variableComponent>\n");
        sb.append("                <ccode code=\"AC0019204\" name=\"Hepatocellular Carcinoma\" system=\"NCIMETA\" sectionType=\"Examination\" />\n");
        sb.append("              </eq>\n");
        sb.append("              <eq>\n");
        sb.append("                <variableComponent>Search Term</variableComponent>\n");
        sb.append("                <ccode code=\"AC0019204\" name=\"Hepatocellular Carcinoma\" system=\"NCIMETA\" sectionType=\"Findings\" />\n");
        sb.append("              </eq>\n");
        sb.append("              <eq>\n");
        sb.append("                <variableComponent>Search Term</variableComponent>\n");
        sb.append("                <ccode code=\"AC0019204\" name=\"Hepatocellular Carcinoma\" system=\"NCIMETA\" sectionType=\"Impression\" />\n");
        sb.append("              </eq>\n");
        sb.append("              <eq>\n");
        sb.append("                <variableComponent>Search Term</variableComponent>\n");
        sb.append("                <ccode code=\"AC0019204\" name=\"Hepatocellular Carcinoma\" system=\"NCIMETA\" sectionType=\"Report Text\" />\n");
        sb.append("              </eq>\n");
        sb.append("              <eq>\n");
        sb.append("                <variableComponent>Search Term</variableComponent>\n");
        sb.append("                <ccode code=\"AC0019204\" name=\"Hepatocellular Carcinoma\" system=\"NCIMETA\" sectionType=\"Technique\" />\n");
        sb.append("              </eq>\n");
        sb.append("            </or>\n");
        // Four alternatives, all confined to the Examination and Technique sections: two coded and
        // two with the text abdomen.
        sb.append("            <or>\n");
        sb.append("              <eq>\n");
        sb.append("                <variableComponent>Search Term</variableComponent>\n");
        sb.append("                <ccode code=\"AC0000726\" name=\"Abdomens\" system=\"NCIMETA\" sectionType=\"Examination\" />\n");
        sb.append("              </eq>\n");
        sb.append("              <eq>\n");
        sb.append("                <variableComponent>Search Term</variableComponent>\n");
        sb.append("                <ccode code=\"AC0000726\" name=\"Abdomens\" system=\"NCIMETA\" sectionType=\"Technique\" />\n");
        sb.append("              </eq>\n");
        sb.append("              <eq>\n");
        sb.append("                <variableComponent>Search Term</variableComponent>\n");
        sb.append("                <ctext sectionType=\"Examination\">abdomen</ctext>\n");
        sb.append("              </eq>\n");
        sb.append("              <eq>\n");
        sb.append("                <variableComponent>Search Term</variableComponent>\n");
        sb.append("                <ctext sectionType=\"Technique\">abdomen</ctext>\n");
        sb.append("              </eq>\n");
        sb.append("            </or>\n");
        // This or has two children: an inner or of one coded concept in two sections, and an and
        // that joins two more or groups.
        sb.append("            <or>\n");
        sb.append("              <or>\n");
        sb.append("                <eq>\n");
        sb.append("                  <variableComponent>Search Term</variableComponent>\n");
        sb.append("                  <ccode code=\"AC1707501\" name=\"Contrast-enhanced Magnetic Resonance Imaging\" system=\"NCIMETA\" sectionType=\"Examination\" />\n");
        sb.append("                </eq>\n");
        sb.append("                <eq>\n");
        sb.append("                  <variableComponent>Search Term</variableComponent>\n");
        sb.append("                  <ccode code=\"AC1707501\" name=\"Contrast-enhanced Magnetic Resonance Imaging\" system=\"NCIMETA\" sectionType=\"Technique\" />\n");
        sb.append("                </eq>\n");
        sb.append("              </or>\n");
        sb.append("              <and>\n");
        // Two coded concepts, each listed for both Examination and Technique, making four
        // alternatives.
        sb.append("                <or>\n");
        sb.append("                  <eq>\n");
        sb.append("                    <variableComponent>Search Term</variableComponent>\n");
        sb.append("                    <ccode code=\"AC1551403\" name=\"Observation Method - Magnetic resonance\" system=\"NCIMETA\" sectionType=\"Examination\" />\n");
        sb.append("                  </eq>\n");
        sb.append("                  <eq>\n");
        sb.append("                   <variableComponent>Search Term</variableComponent>\n");
        sb.append("                    <ccode code=\"AC1551403\" name=\"Observation Method - Magnetic resonance\" system=\"NCIMETA\" sectionType=\"Technique\" />\n");
        sb.append("                  </eq>\n");
        sb.append("                  <eq>\n");
        sb.append("                    <variableComponent>Search Term</variableComponent>\n");
        sb.append("                    <ccode code=\"AC0024485\" name=\"Magnetic resonance imaging\" system=\"NCIMETA\" sectionType=\"Examination\" />\n");
        sb.append("                  </eq>\n");
        sb.append("                  <eq>\n");
        sb.append("                    <variableComponent>Search Term</variableComponent>\n");
        sb.append("                    <ccode code=\"AC0024485\" name=\"Magnetic resonance imaging\" system=\"NCIMETA\" sectionType=\"Technique\" />\n");
        sb.append("                  </eq>\n");
        sb.append("                </or>\n");
        // The word contrast in Examination or Technique, paired by the enclosing and with the
        // coded alternatives above.
        sb.append("                <or>\n");
        sb.append("                  <eq>\n");
        sb.append("                    <variableComponent>Search Term</variableComponent>\n");
        sb.append("                    <ctext sectionType=\"Examination\">contrast</ctext>\n");
        sb.append("                  </eq>\n");
        sb.append("                  <eq>\n");
        sb.append("                    <variableComponent>Search Term</variableComponent>\n");
        sb.append("                    <ctext sectionType=\"Technique\">contrast</ctext>\n");
        sb.append("                  </eq>\n");
        sb.append("                </or>\n");
        sb.append("              </and>\n");
        sb.append("            </or>\n");
        sb.append("          </and>\n");
        sb.append("        </eventcondition>\n");
        sb.append("      </events>\n");
        sb.append("    </condition>\n");
        sb.append("  </conditions>\n");
        sb.append("</query>\n");
        sb.append("  </Request>\n");
        // TiesUser comes after Request and describes the requesting user through name,
        // organization, distinguished name, study and role attributes.
        sb.append("  <TiesUser LastName=\"Doe\" FirstName=\"Jane\" Organization=\"Example Radiology\" DistinguishedName=\"O=Example Radiology,OU=CATIES,OU=SPIRIT,CN=jdoe\" Study=\"Test Study\" Role=\"Primary Investigator\" />\n");
        sb.append("</CaTIESCommand>\n");
        // A further newline after the closing tag leaves the string ending in a blank line.
        sb.append("\n");
        
        return sb.toString();
    }

}
