/*
 * Checks a side effect: constructing the loader must put the listed keys into the JVM's system
 * properties.
 */
package unittests.edu.upmc.opi.caBIG.caTIES.common;

import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_PropertyLoader;

import junit.framework.TestCase;

public class CaTIES_PropertyLoaderTest extends TestCase 
{

	public CaTIES_PropertyLoaderTest(String arg0) 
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
	
	
	public final void testCaTIES_PropertyLoader() 
	{
		//loads the properties into the system properties.
    CaTIES_PropertyLoader cpl = new CaTIES_PropertyLoader();
    
    // Only presence is asserted, not the values, so any non-null value from the loaded properties
    // passes.
    assertNotNull(System.getProperty("caties_2_0.metrics.studyName"));
	assertNotNull(System.getProperty("caties_2_0.metrics.timeBetweenRuns"));
	assertNotNull(System.getProperty("mmtxservice.handle"));
		
	assertNotNull(System.getProperty("caties_2_0_dorian_service_uri"));
	assertNotNull(System.getProperty("caties_2_0_secure_connection"));
	assertNotNull(System.getProperty("caties_2_0.xmlschemas.queryschema"));
	assertNotNull(System.getProperty("mmtxservice.handle"));
	}

}
