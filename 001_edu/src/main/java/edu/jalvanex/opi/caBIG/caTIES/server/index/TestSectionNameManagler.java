/*
 * Unit test of the section-name mangler. setUp fetches its shared instance through getInstance,
 * and the single test checks that a slash, a colon, backslashes and runs of whitespace between or
 * after two words all map to the same field name with the prefix "document_text_".
 */
package edu.jalvanex.opi.caBIG.caTIES.server.index;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class TestSectionNameManagler
{
  private CaTIES_SectionNameMangler mangler;

  @Before
  public void setUp() throws Exception
  {
    mangler = CaTIES_SectionNameMangler.getInstance();
    Assert.assertNotNull(mangler);
  }

  @After
  public void tearDown() throws Exception
  {
  }

  @Test
  public final void testGetDocumentTextFieldNameFromSectionName()
  {
    String before = "hello/world";
    String after = mangler.getDocumentTextFieldNameFromSectionName(before);
    Assert.assertEquals(after, "document_text_hello_world");

    before = "hello:world";
    after = mangler.getDocumentTextFieldNameFromSectionName(before);
    Assert.assertEquals(after, "document_text_hello_world");

    // The Java literal holds two backslash characters, so a run of separators collapses to one
    // underscore.
    before = "hello\\\\world";
    after = mangler.getDocumentTextFieldNameFromSectionName(before);
    Assert.assertEquals(after, "document_text_hello_world");

    // The trailing tabs must leave no underscore at the end of the result.
    before = "hello\\\\   \tworld\t\t";
    after = mangler.getDocumentTextFieldNameFromSectionName(before);
    System.out.println(after);
    Assert.assertEquals(after, "document_text_hello_world");
    
    
  }
}
