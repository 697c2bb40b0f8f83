/*
 * Runs the Lucene sorting crawler end to end with one hand-built XML command and checks the shape
 * of its XML reply. setUp first constructs the property loader and sets up Log4J. runTest then
 * sets an index path on the crawler, opens the index, turns authorization on and activity logging
 * off, and passes the command from generateQueryForTest to processCommand. The reply is unwrapped
 * in two stages: the outer envelope is parsed, the text of its Response child is decoded through
 * the LOB utility, and that text is parsed again as XML. Only the presence of the inner root's
 * name and five attributes is asserted, never their values.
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
 * JUnit 4 test class with no fields, so each run builds its own crawler inside runTest and no
 * state carries over between runs.
 */
public class CaTIES_LuceneSortingCrawlerTest011 {

   @Before
   public void setUp() throws Exception {
      // The loader object is not kept in any variable, so anything the test needs from it has to
      // happen while it is being constructed. It is created before the Log4J call below, which
      // therefore runs only after this constructor has returned.
      new CaTIES_PropertyLoader();
      // Static call on the client launcher class. If it throws, the exception leaves setUp, and
      // JUnit reports an error without running runTest.
      ApplicationLauncher.doLog4JSetup();
   }
   
   /**
    * Left empty because the one resource the test opens, the crawler's index, is a local of
    * runTest and is released in that method's own finally block, which tearDown could not reach.
    */
   @After
   public void tearDown() throws Exception {
   }
   /**
    * A single end-to-end check. Any exception from the crawler calls or from XML parsing fails the
    * test as an error, while the Assert calls fail it as an assertion failure.
    */
   @Test
   public void runTest() {
      // The command string is built before any crawler exists. Building it reads no properties and
      // opens no index.
      String query = generateQueryForTest();
      // A new crawler for this run, held only in this local, so the settings below apply to this
      // one processCommand call alone.
      CaTIES_LuceneSortingCrawler c = new CaTIES_LuceneSortingCrawler();
      // The index location is a fixed absolute path with a drive letter, so the index is found
      // only on a machine where that directory exists. It is set before establishLuceneIndex, so
      // the property is in place when that call runs.
      c.setProperty("caties.lucene.index", "Z:/ties/indices/PRODINDEX");
      // Called before the try block. If it throws, the finally below is never entered and
      // closeIndex is not called.
      c.establishLuceneIndex();
      // The try begins only after the index is established, so closeIndex runs exactly when
      // establishLuceneIndex has returned normally, whatever happens in the calls below.
      try {
      // Both flags are set before processCommand, so the command runs with authorization set to
      // true.
      c.setAuthorized(true);
      // Activity logging is turned off for this run, and it stays off for the rest of this
      // crawler's short life because nothing sets it again.
      c.setActivityLogging(false);
      // The whole command string goes in, including its className and uuid attributes and the user
      // element. The reply comes back typed as Object, and the test treats it as an XML String.
      Object responseObj = c.processCommand(query);
      // The cast expects a String; any other return type raises ClassCastException here, before
      // parsing. The parsed document is the outer envelope, not yet the search reply.
      Document responseDocument = CaTIES_JDomUtils.convertXmlToDocument((String) responseObj);
      // Unwrapping step: the outer root's Response child holds encoded text. JDOM's getChild
      // returns null when no such child exists, and getText then throws NullPointerException.
      // getBytes uses the platform default charset, and the decoded object is cast to String, so
      // decodeLob must return a String for the test to go on.
      String responseDecoded = (String) CaBIG_LobUtilities.decodeLob(responseDocument.getRootElement().getChild("Response").getText().getBytes());
      // An empty decoded string fails here, before it is printed or parsed.
      Assert.assertTrue(responseDecoded.length() > 0);
      // Printed to standard output so the full decoded reply can be read after a run. The
      // assertions below check only its structure.
      System.out.println(responseDecoded);
      // The decoded text is itself an XML document and is parsed a second time. The outer Response
      // child therefore holds encoded XML whose own root is also expected to be named Response.
      Document doc = CaTIES_JDomUtils.convertXmlToDocument(responseDecoded);
      // Every check from here on runs against this inner root, not the outer envelope.
      Element responseElement = doc.getRootElement();
      // These null checks come before the name comparison, so a missing name fails an assertion
      // rather than throwing from equals.
      Assert.assertNotNull(responseElement);
      Assert.assertNotNull(responseElement.getName());
      // The name is compared with equals inside assertTrue, so a wrong name fails without the
      // actual name in the message. The comparison is case-sensitive: a root named response would
      // fail.
      Assert.assertTrue(responseElement.getName().equals("Response"));
      // JDOM's getAttributeValue returns null when the attribute is absent, so each of these five
      // checks proves only that the attribute exists. An empty string or any other value passes.
      Assert.assertNotNull(responseElement.getAttributeValue("processingState"));
      // The payload size attributes are read as strings and never parsed as numbers, so a
      // non-numeric value still passes this check.
      Assert.assertNotNull(responseElement.getAttributeValue("cumulativePayLoadSize"));
      Assert.assertNotNull(responseElement.getAttributeValue("responsePayLoadSize"));
      // The two search-count attributes are checked the same way as the sizes above. No relation
      // between the iteration count and the total count is asserted.
      Assert.assertNotNull(responseElement.getAttributeValue("iterationIndexSearches"));
      // Last check. Whether it passes or fails, the finally block still runs before runTest ends.
      Assert.assertNotNull(responseElement.getAttributeValue("totalIndexSearches"));
      } finally {
      // The index opened by establishLuceneIndex is closed here, whether or not the checks pass.
      c.closeIndex();
      }
   }
   
   /**
    * Builds the command as one String, with one append per XML line and each line ending in a
    * newline. The tree is fixed: a CaTIESCommand root holding a Request and a TiesUser, where the
    * Request holds one query with one condition, and that condition's single event condition is an
    * and of four parts.
    */
   private String generateQueryForTest() {
      // Collects the lines in order. The returned string is exactly the concatenation of every
      // append below, so any change to a tag must keep the opening and closing appends matched for
      // the reply to parse.
      StringBuffer sb = new StringBuffer();

      // The root names the process action and the very class this test creates, along with a fixed
      // uuid, so every run sends an identical command. Attribute values are written with escaped
      // double quotes inside the Java literals.
      sb.append("<CaTIESCommand action=\"process\" className=\"edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.search.CaTIES_LuceneSortingCrawler\" uuid=\"19b6fdd3-b44b-4b14-bfd2-be25e8d05c1e\">\n");
      // Everything up to the closing Request tag is the search itself. The user element after it
      // is a sibling of Request, not a child.
      sb.append("  <Request>\n");
      // The query element declares the XML Schema instance namespace itself, and the xsi prefix on
      // schemaLocation must be declared on this element or an ancestor for the document to be
      // namespace well formed.
      sb.append("    <query xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://caties.example/caties/schemas/catiesquery.xsd\">\n");
      // One conditions list holding exactly one condition.
      sb.append("      <conditions>\n");
      sb.append("        <condition>\n");
      // The all element has a count attribute of 50 and one coded variable with code, name and
      // system attributes. It sits beside the events element inside the same condition.
      sb.append("          <all count=\"50\">\n");
      sb.append("            <variable code=\"34574-4\" name=\"Surgical Pathology Tissue Dx\" system=\"LN\" />\n");
      sb.append("          </all>\n");
      // Holds one eventcondition, with id 0.
      sb.append("          <events>\n");
      sb.append("            <eventcondition id=\"0\">\n");
      // Top-level and with four children in this order: a Document Type equality, a nested and of
      // two Event Year comparisons, an or of 70 term matches, and an or of 40 term matches.
      // Together that makes 1 + 2 + 70 + 40 = 113 leaf comparisons.
      sb.append("              <and>\n");
      // The Document Type comparison matches the literal text RADIOLOGY, written in upper case as
      // the ctext content.
      sb.append("                <eq>\n");
      sb.append("                  <variableComponent>Document Type</variableComponent>\n");
      sb.append("                  <ctext>RADIOLOGY</ctext>\n");
      sb.append("                </eq>\n");
      // The two Event Year comparisons are grouped in their own and, one lt and one gt, each value
      // carrying a unit attribute of Year(s).
      sb.append("                <and>\n");
      sb.append("                  <lt>\n");
      sb.append("                    <variableComponent>Event Year</variableComponent>\n");
      sb.append("                    <cm unit=\"Year(s)\">2011</cm>\n");
      sb.append("                  </lt>\n");
      // A gt on the same variable component. The two comparisons differ only in their element name
      // and their number.
      sb.append("                  <gt>\n");
      sb.append("                    <variableComponent>Event Year</variableComponent>\n");
      sb.append("                    <cm unit=\"Year(s)\">2008</cm>\n");
      sb.append("                  </gt>\n");
      sb.append("                </and>\n");
      // First or: seven search strings, each repeated across the same ten section types in the
      // same order (History, Findings, Report Subtype, Report Text, Diagnosis, Technique,
      // Impression, Examination, Comparison, Exam Type), for 7 × 10 = 70 eq elements.
      sb.append("                <or>\n");
      // Each eq has the same two children: a variableComponent naming Search Term, and a ctext
      // whose sectionType attribute picks the section and whose text is the search string.
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"History\">ctachestw</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Findings\">ctachestw</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Report Subtype\">ctachestw</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Report Text\">ctachestw</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Diagnosis\">ctachestw</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Technique\">ctachestw</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Impression\">ctachestw</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Examination\">ctachestw</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Comparison\">ctachestw</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Exam Type\">ctachestw</ctext>\n");
      sb.append("                  </eq>\n");
      // The second search string begins here. Only the text content changes from the block above;
      // the section order stays the same.
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"History\">ctachestwx</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Findings\">ctachestwx</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Report Subtype\">ctachestwx</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Report Text\">ctachestwx</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Diagnosis\">ctachestwx</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Technique\">ctachestwx</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Impression\">ctachestwx</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Examination\">ctachestwx</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Comparison\">ctachestwx</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Exam Type\">ctachestwx</ctext>\n");
      sb.append("                  </eq>\n");
      // The next four blocks use strings that share a common ending and differ only in their first
      // letter. Each block still covers all ten sections.
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"History\">cct214</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Findings\">cct214</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Report Subtype\">cct214</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Report Text\">cct214</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Diagnosis\">cct214</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Technique\">cct214</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Impression\">cct214</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Examination\">cct214</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Comparison\">cct214</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Exam Type\">cct214</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"History\">mct214</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Findings\">mct214</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Report Subtype\">mct214</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Report Text\">mct214</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Diagnosis\">mct214</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Technique\">mct214</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Impression\">mct214</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Examination\">mct214</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Comparison\">mct214</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Exam Type\">mct214</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"History\">yct214</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Findings\">yct214</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Report Subtype\">yct214</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Report Text\">yct214</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Diagnosis\">yct214</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Technique\">yct214</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Impression\">yct214</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Examination\">yct214</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Comparison\">yct214</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Exam Type\">yct214</ctext>\n");
      sb.append("                  </eq>\n");
      // Sixth block of the first or, laid out in the same ten-section order as the others.
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"History\">zct214</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Findings\">zct214</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Report Subtype\">zct214</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Report Text\">zct214</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Diagnosis\">zct214</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Technique\">zct214</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Impression\">zct214</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Examination\">zct214</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Comparison\">zct214</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Exam Type\">zct214</ctext>\n");
      sb.append("                  </eq>\n");
      // Seventh and last block of the first or. Adding a string to this group means appending ten
      // more eq elements in the same section order before the closing tag.
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"History\">ctchestw</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Findings\">ctchestw</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Report Subtype\">ctchestw</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Report Text\">ctchestw</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Diagnosis\">ctchestw</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Technique\">ctchestw</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Impression\">ctchestw</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Examination\">ctchestw</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Comparison\">ctchestw</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Exam Type\">ctchestw</ctext>\n");
      sb.append("                  </eq>\n");
      // Closes the first or after its 70th eq.
      sb.append("                </or>\n");
      // Second or: 40 eq elements in four blocks of ten, made of the short text PE, a coded
      // concept, and two text phrases, each across the same ten section types.
      sb.append("                <or>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"History\">PE</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Findings\">PE</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Report Subtype\">PE</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Report Text\">PE</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Diagnosis\">PE</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Technique\">PE</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Impression\">PE</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Examination\">PE</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Comparison\">PE</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Exam Type\">PE</ctext>\n");
      sb.append("                  </eq>\n");
      // The coded block uses ccode instead of ctext. The concept is given by code, name and system
      // attributes, and sectionType is placed on the same empty element rather than next to text
      // content.
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      // All ten ccode entries repeat the same code, name and system. Only sectionType changes from
      // one entry to the next.
      sb.append("                    <ccode code=\"AC0034065\" name=\"Pulmonary embolism\" system=\"NCIMETA\" sectionType=\"History\" />\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ccode code=\"AC0034065\" name=\"Pulmonary embolism\" system=\"NCIMETA\" sectionType=\"Findings\" />\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ccode code=\"AC0034065\" name=\"Pulmonary embolism\" system=\"NCIMETA\" sectionType=\"Report Subtype\" />\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ccode code=\"AC0034065\" name=\"Pulmonary embolism\" system=\"NCIMETA\" sectionType=\"Report Text\" />\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ccode code=\"AC0034065\" name=\"Pulmonary embolism\" system=\"NCIMETA\" sectionType=\"Diagnosis\" />\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ccode code=\"AC0034065\" name=\"Pulmonary embolism\" system=\"NCIMETA\" sectionType=\"Technique\" />\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ccode code=\"AC0034065\" name=\"Pulmonary embolism\" system=\"NCIMETA\" sectionType=\"Impression\" />\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ccode code=\"AC0034065\" name=\"Pulmonary embolism\" system=\"NCIMETA\" sectionType=\"Examination\" />\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ccode code=\"AC0034065\" name=\"Pulmonary embolism\" system=\"NCIMETA\" sectionType=\"Comparison\" />\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ccode code=\"AC0034065\" name=\"Pulmonary embolism\" system=\"NCIMETA\" sectionType=\"Exam Type\" />\n");
      sb.append("                  </eq>\n");
      // A phrase containing a space, sent as a single ctext value. The query does not show how a
      // multi-word phrase is matched.
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"History\">pulmonary embolus</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Findings\">pulmonary embolus</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Report Subtype\">pulmonary embolus</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Report Text\">pulmonary embolus</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Diagnosis\">pulmonary embolus</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Technique\">pulmonary embolus</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Impression\">pulmonary embolus</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Examination\">pulmonary embolus</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Comparison\">pulmonary embolus</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Exam Type\">pulmonary embolus</ctext>\n");
      sb.append("                  </eq>\n");
      // Last block of the second or. Its phrase differs from the one above only in its final
      // letters.
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"History\">pulmonary emboli</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Findings\">pulmonary emboli</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Report Subtype\">pulmonary emboli</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Report Text\">pulmonary emboli</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Diagnosis\">pulmonary emboli</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Technique\">pulmonary emboli</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Impression\">pulmonary emboli</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Examination\">pulmonary emboli</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Comparison\">pulmonary emboli</ctext>\n");
      sb.append("                  </eq>\n");
      sb.append("                  <eq>\n");
      sb.append("                    <variableComponent>Search Term</variableComponent>\n");
      sb.append("                    <ctext sectionType=\"Exam Type\">pulmonary emboli</ctext>\n");
      sb.append("                  </eq>\n");
      // Closes the second or. The and closed on the next line holds all four parts.
      sb.append("                </or>\n");
      // The closing tags unwind in the reverse order of their opening: and, eventcondition,
      // events, condition, conditions, query, and then Request.
      sb.append("              </and>\n");
      sb.append("            </eventcondition>\n");
      sb.append("          </events>\n");
      sb.append("        </condition>\n");
      sb.append("      </conditions>\n");
      sb.append("    </query>\n");
      // The trailing spaces after this append call are outside the string literal and add nothing
      // to the command.
      sb.append("  </Request>\n");      
      // An empty user element with last name, first name, organization, distinguished name, study
      // and role attributes, placed as the root's last child. The distinguished name is one
      // attribute value made of comma-separated key=value parts.
      sb.append("  <TiesUser LastName=\"Doe\" FirstName=\"Jane\" Organization=\"Example Radiology\" DistinguishedName=\"O=Example Radiology,OU=CATIES,OU=SPIRIT,CN=doejx\" Study=\"Radiology QA\" Role=\"Researcher\" />\n");
      // The closing root tag ends in a newline, so the returned command ends with a line break.
      sb.append("</CaTIESCommand>\n"); 
      // Returns a new String on each call. runTest calls this method once per run.
      return sb.toString();
   }

}
