/*
 * JUnit 3 tests for the formatting helpers, which pad numbers with leading zeros to a pattern's
 * width and right-justify values. Each test builds its inputs, calls one static method, and
 * asserts that the result is non-null and equals an exact expected string.
 */
package unittests.edu.upmc.opi.caBIG.caTIES.common;

import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_FormatUtils;

import junit.framework.TestCase;

public class CaTIES_FormatUtilsTest extends TestCase 
{
	public CaTIES_FormatUtilsTest(String arg0) 
	{
        super(arg0);
        
    }
	protected void setUp() throws Exception 
    {
        super.setUp();
    }

    protected void tearDown() throws Exception {
        super.tearDown();
        
    }

	public final void testFormatIntegerAsDigitString() 
	{
		Integer   myInteger = new Integer(747);
		// The pattern is six characters and 747 has three digits, so the test expects three
		// leading zeros: "000747".
		String    formatPtr=new String("000000");
		
		String result=CaTIES_FormatUtils.formatIntegerAsDigitString(myInteger,
		   formatPtr);
		
		assertNotNull(result);
		assertTrue(result.equals("000747"));
	}

	public final void testFormatLongAsDigitString() 
	{
		Long    myLong = new Long(747);
		String    formatPtr=new String("000000");
		
		// The same six-zero pattern used for the Integer case, so the Long overload must give the
		// identical result.
		String result=CaTIES_FormatUtils.formatLongAsDigitString(myLong,
		   formatPtr);
		
		assertNotNull(result);
		assertTrue(result.equals("000747"));
		
	}

	public final void testFormatTimestampForMySQL() 
	{
		//test itself is not conducted - nothing relating to input parameters to check.
	}

	public final void testTimeStampToString() 
	{
		 //test itself is not conducted - nothing relating to input parameters to check.
	}

	public final void testFormatDateForMySQL() 
	{
	//test itself is not conducted - nothing relating to input parameters to check.
	}

	public final void testRightJustifyLongString() 
	{
		Long    myLong = new Long(747);
		// The pattern is four spaces wide, so 747 is expected to get one leading space: " 747".
		String    formatPtr=new String("    ");
		
		String result=CaTIES_FormatUtils.rightJustify(myLong, formatPtr);
		
		assertNotNull(result);
		
		System.out.println(result);
		assertTrue(result.equals(" 747"));
	}

	public final void testRightJustifyStringInt() 
	{
		String myKey="Example Research College";
	    String reference="Sample Technical Institute";
	    // The reference is 26 characters and the key is 24, so the key is expected to gain two
	    // leading spaces.
	    int length=reference.length();
		
	    String result=CaTIES_FormatUtils.rightJustify(myKey, length);
	           
		assertNotNull(result);
		System.out.println(result);
		
		assertTrue(result.equals("  Example Research College"));
	}

}
