/*
 * Command-line test client for the de-identification grid service. It reads a file of raw reports
 * into one string and locates the service's factory from a handle URL. It then creates a service
 * instance, gets a DeIDPortType for that instance and sends the text through processMessage. The
 * returned text is logged at debug level.
 */
package edu.jalvanex.opi.caBIG.caTIES.services.caTIES_DeID;

import edu.jalvanex.opi.caBIG.caTIES.services.caTIES_DeID.service.DeIDServiceGridLocator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.URL;

import org.apache.log4j.Logger;
import org.globus.ogsa.utils.GridServiceFactory;
import org.gridforum.ogsi.Factory;
import org.gridforum.ogsi.LocatorType;
import org.gridforum.ogsi.OGSIServiceGridLocator;

public class CaTIES_DeIDClient
{
	private static Logger logger = Logger.getLogger (CaTIES_DeIDClient.class);

	private static String testDirectory		=
		"J:\\jdoe\\development\\projects\\caTIES";

	/**
	 * Default factory handle, used only when the service.handle system property is unset.
	 */
	private static String caTIEsServiceHandleAsString	=
		"http://203.0.113.11:8080" +
		"/ogsa/services" +
		"/services" +
		"/edu/jalvanex/opi/caBIG" +
		"/caTIES/services" +
		"/caTIES_DeID" +
		"/DeIDProviderFactoryService";

	public static void main(String[] args)
	{
		try
		{
			// Any failure while connecting or calling is printed and the program ends.
			directAccessTest();
		}
		catch (Exception x){x.printStackTrace();}
	}

	/**
	 * Reads the file named by deid.test.file, or the default under testDirectory, and ends every
	 * line with "\n". If reading fails, the error is printed and the text read so far is returned,
	 * which is empty if the file never opened.
	 */
	private static String generateTestCase()
	{
		String testFileAsString = "";
		try
		{
			File testFile = new File (System.getProperty ("deid.test.file", testDirectory + "\\RawPennReports.xml"));
			BufferedReader in = new BufferedReader (new FileReader (testFile));
			String line  = null;
			while ((line = in.readLine()) != null)
			{
				testFileAsString += line + "\n";
			}
			in.close();
		}
		catch (Exception x){x.printStackTrace();}

		return testFileAsString;
	}

	/**
	 * Each step needs the one before it: the factory port, then a new instance's locator, then
	 * that instance's DeID port, then the call.
	 */
	private static void directAccessTest() throws Exception
	{
		OGSIServiceGridLocator gridLocator = new OGSIServiceGridLocator();

        URL handle = new URL (System.getProperty ("service.handle", caTIEsServiceHandleAsString));

        Factory factory = gridLocator.getFactoryPort(handle);
		GridServiceFactory gridFactory = new GridServiceFactory (factory);

		// Create a service instance through the factory.
        LocatorType locator = gridFactory.createService();

        DeIDServiceGridLocator deIDServiceLocator = new DeIDServiceGridLocator();
        DeIDPortType deIDService = deIDServiceLocator.getDeIDPort (locator);

		String testFileAsString = generateTestCase();

        String result = deIDService.processMessage (testFileAsString);

		logger.debug (result);
	}
}
