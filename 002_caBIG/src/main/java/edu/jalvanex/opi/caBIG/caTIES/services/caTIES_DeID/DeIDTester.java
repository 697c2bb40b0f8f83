/*
 * Interactive console check of DeID.processMessage. The test report file is read once. Each press
 * of Enter sends that same text and logs the response, and input starting with 'q' or 'Q' quits.
 * The program doesn't start DeID's worker thread, so a separate DeID worker must serve the default
 * temp directory.
 */
package edu.jalvanex.opi.caBIG.caTIES.services.caTIES_DeID;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class DeIDTester
{
	private static String testCase          = null;

	private static String testDirectory		=
		"J:\\jdoe\\development\\projects\\caTIES";

    private static final Logger logger = Logger.getLogger (DeIDTester.class);

	public static void main (String[] args)
	{
		try
		{
	        BasicConfigurator.configure();
	        logger.setLevel (Level.DEBUG);

			DeID deID = new DeID();
	
			testCase = generateTestCase();
	
			String inputLine = null;
			while (true)
			{
				logger.debug
				(
					  "Hit enter for another report"
					+ " or 'q' to quit>> "
				);
	
				BufferedReader lineReader = new BufferedReader (new InputStreamReader (System.in));
				// At end of input readLine returns null, so toLowerCase throws
				// NullPointerException. The outer catch prints it and the program ends.
				inputLine = lineReader.readLine();
	
				if	(inputLine.toLowerCase().startsWith ("q"))
				{
					break;
				}
	
				String response = deID.processMessage (testCase);
				logger.debug ("Response:\n\n" + response);				
			}
		}
		catch (Exception x) {x.printStackTrace();}
	}

	/**
	 * Reads the file named by deid.test.file, or the default under testDirectory, ending every
	 * line with "\n". On failure it returns whatever was read, possibly "".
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
}
