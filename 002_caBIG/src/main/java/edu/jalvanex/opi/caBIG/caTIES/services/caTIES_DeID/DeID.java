/*
 * Links grid callers to a native deidentifier through files in a shared temp directory.
 * processMessage writes a request file, then an empty request-transaction file, both named with
 * one UUID. It then polls for the matching response-transaction file and returns the text of the
 * response file. The run loop, on its own thread, loads the native library and on each interval
 * processes every request-transaction file. For each one it calls createDeidentifier, writes the
 * response-transaction marker and deletes both request files. Example UUID abc:
 * caties-request-abc.xml and caties-requestTransaction-abc.xml map to caties-response-abc.xml and
 * caties-responseTransaction-abc.xml.
 */
package edu.jalvanex.opi.caBIG.caTIES.services.caTIES_DeID;

import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_PropertyLoader;
import edu.jalvanex.opi.caBIG.common.CaBIG_UUIdGenerator;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class DeID implements Runnable
{
    private static final Logger logger = Logger.getLogger (DeID.class);
	/**
	 * Static, so every DeID instance in the JVM shares the lock and the loaded flag, and the
	 * library is loaded at most once per JVM.
	 */
	private static final Object dllLoaderLock	= new Object();
	private static boolean      isDllLoaded		= false;
	
    private static final String REQUEST_PREFIX      = "caties-request-";
    private static final String REQUEST_TRANSACTION_PREFIX  = "caties-requestTransaction-";
    private static final String RESPONSE_PREFIX     = "caties-response-";
    private static final String RESPONSE_TRANSACTION_PREFIX  = "caties-responseTransaction-";

    /**
     * At the default 2000 ms interval and 30000 ms limit, processMessage polls at most 15 times
     * before giving up.
     */
    private static final long WAIT_INTERVAL    = 2000;
    private static final long MAX_WAIT_TIME    = 30000;

    private String deidHome         = "C:\\PROGRA~1\\DeID";
    private String deidTempDirectory   = "C:\\Temp";

    private long waitInterval       = WAIT_INTERVAL;
    private long maxWaitTime        = MAX_WAIT_TIME;

	private boolean isRunning       = true;

 	public native void createWindowDeidentifier (String requestFileName,  String responseFileName, String configFileName);

  	public native void createDeidentifier (String requestFileName,  String responseFileName, String configFileName);
    
  	public static native boolean loadLibrary();

  	public static native boolean unloadLibrary();

	/**
	 * Starts the polling worker. The deid.home and deid.temp.directory system properties override
	 * the default paths.
	 */
	public static void main (String[] args)
	{
		BasicConfigurator.configure();
        logger.setLevel (Level.DEBUG);

		CaTIES_PropertyLoader propLoader = new CaTIES_PropertyLoader();

		DeID deID = new DeID();
        deID.setDeidHome      (System.getProperty("deid.home", deID.deidHome));
        deID.setDeidTempDirectory (System.getProperty("deid.temp.directory", deID.deidTempDirectory));

		Thread t = new Thread (deID);
        t.start();
	}

	public DeID()
	{
        logger.setLevel (Level.DEBUG);
	}

	/**
	 * Each pass sleeps first, then retries the library load if an earlier attempt failed. Requests
	 * are processed only once the library is loaded.
	 */
	public void run()
	{
		loadDLL();

		while (isRunning)
		{
			try{Thread.sleep (waitInterval);}
			catch (InterruptedException x){}

			loadDLL();
			if (isDllLoaded) processRequestDirectory();
		}
	}

	/**
	 * On failure the flag stays false and the method returns, so run tries the load again on every
	 * pass.
	 */
	private void loadDLL()
	{
		synchronized (dllLoaderLock)
		{
			if (!isDllLoaded)
			{
				String libpath = System.getProperty("java.library.path");
	
				// Puts "." and deidHome, joined with ';', at the front of java.library.path unless
				// they are already there, so repeated calls don't stack duplicates.
				if (!libpath.startsWith (".;" + deidHome + ";"))
				System.setProperty(
					"java.library.path",
					  ".;"
					+ deidHome
					+ ";"
					+ libpath);
	
				libpath = System.getProperty("java.library.path");
	
				logger.debug (libpath);
	
				try
				{
					System.loadLibrary ( "CaTIES_DeID" );
				}
				catch (UnsatisfiedLinkError e)
				{
					logger.debug (
						"Caught UnsatisfiedLinkeError " +
						e.getMessage());
					try
					{
						// Fallback that loads the platform-mapped file name directly from
						// deidHome, for example CaTIES_DeID.dll on Windows.
						System.load (new File (deidHome, System.mapLibraryName ("CaTIES_DeID")).getAbsolutePath());
					}
					catch (UnsatisfiedLinkError e2)
					{
						logger.error ("Could not load CaTIES_DeID: " + e2.getMessage());
						return;
					}
				}
				// Resets the native state through the library's own entry points. These calls need
				// the library load above to have succeeded.
				unloadLibrary();
				loadLibrary();

				// Set only after a successful load, so later calls never attempt the load again.
				isDllLoaded = true;
				logger.debug ("Loaded the CaTIES_DeID.dll.");
			}
		}
	}

	/**
	 * Finds request-transaction files in the temp directory and derives the other three names from
	 * the suffix after the prefix. For example, caties-requestTransaction-abc.xml gives
	 * caties-request-abc.xml and caties-response-abc.xml.
	 */
	private void processRequestDirectory()
	{
		File messageDirectory = new File (deidTempDirectory);

		File[] requests = messageDirectory.listFiles
		(
			new FilenameFilter()
			{
				public boolean accept (File dir, String name)
				{
					return name.startsWith (REQUEST_TRANSACTION_PREFIX);
				}
			}
		);

		// listFiles returns null if the directory is missing or unreadable; that pass then
		// processes nothing.
		if (requests != null)
		{
			for (int idx=0; idx<requests.length; idx++)
			{
				File requestTransactionFile = requests[idx];

				String requestTransactionFileName =
					requestTransactionFile.getName();

				logger.debug (
					"Processing request transaction " +
					requestTransactionFileName);

				String requestFileName =
					REQUEST_PREFIX +
					requestTransactionFileName.substring (
						REQUEST_TRANSACTION_PREFIX.length(),
						requestTransactionFileName.length());

				requestFileName =
					deidTempDirectory +
					File.separator +
					requestFileName;

				String responseFileName =
					RESPONSE_PREFIX +
					requestTransactionFileName.substring (
						REQUEST_TRANSACTION_PREFIX.length(),
						requestTransactionFileName.length());

				responseFileName =
					deidTempDirectory +
					File.separator +
					responseFileName;

				String responseTransactionFileName =
					RESPONSE_TRANSACTION_PREFIX +
					requestTransactionFileName.substring (
						REQUEST_TRANSACTION_PREFIX.length(),
						requestTransactionFileName.length());

				responseTransactionFileName =
					deidTempDirectory +
					File.separator +
					responseTransactionFileName;


				String configFileName =
					deidHome +
					File.separator +
					"deid.cfg";

				logger.debug (
					"Calling CaTIES.ddl with" +
					"\n\t" + requestFileName +
					"\n\t" + responseFileName +
					"\n\t" + configFileName);

				//	Run the deidentifier dll.
				createDeidentifier
				(
					requestFileName,
					responseFileName+"?XML",
					configFileName
				);

				//	Write the response transaction file.
				int lastSeparatorIdx =
					responseTransactionFileName.lastIndexOf (File.separator);
				// Relies on the name containing ".xml", which holds for every transaction file
				// processMessage writes. The root is the bare name without directory or extension,
				// because generateTemporaryFile adds both back.
				int extensionIdx =
					responseTransactionFileName.lastIndexOf (".xml");

				String responseTransactionRoot =
					responseTransactionFileName.substring (
						lastSeparatorIdx+1, extensionIdx);

				// Writes the completion marker only after the native call returns, so a waiting
				// processMessage never reads a response that is still being written.
				generateTemporaryFile
				(
					responseTransactionRoot, " ", "xml"
				);

				logger.debug (
					"Processed the file " +
					requestFileName);

				//	Clean up the request transaction file.
				requestTransactionFile.delete();

				//	Clean up the request file.
				new File (requestFileName).delete();
			}
		}
	}

	/**
	 * Returns the response text, or "" if no matching marker appears within maxWaitTime or any
	 * step throws. The request file is written before its transaction file, so the worker never
	 * sees a marker without its data.
	 */
	public String processMessage (String value)
	{
		String response = "";

		try
		{
			File messageDirectory = new File (deidTempDirectory);

	        String uuid = CaBIG_UUIdGenerator.getUUID();

			//	Create the request file.
		    String requestFileFullName =
				generateTemporaryFile
				(
					REQUEST_PREFIX + uuid,
					value,
					"xml"
				);

			//	Strip the prefixing directory path.
			int lastSlashIndex = requestFileFullName.lastIndexOf
			(
				File.separator
			);

			String requestFileName = requestFileFullName.substring
			(
				lastSlashIndex+1,
				requestFileFullName.length()
			);

			logger.debug (
				"Queued request file " +
				requestFileName);

			//	Create the request transaction file.
		    String requestTransactionFileFullName =
				generateTemporaryFile
				(
					REQUEST_TRANSACTION_PREFIX + uuid,
					"",
					"xml"
				);

			//	Strip the prefixing directory path.
			lastSlashIndex = requestTransactionFileFullName.lastIndexOf
			(
				File.separator
			);

			String requestTransactionFileName =
				requestTransactionFileFullName.substring
				(
					lastSlashIndex+1,
					requestTransactionFileFullName.length()
				);

			logger.debug (
				"Queued request transaction file " +
				requestTransactionFileName);

			//	Generate the response file name.
			String responseFileName =
				RESPONSE_PREFIX +
				requestFileName.substring (
					REQUEST_PREFIX.length(),
					requestFileName.length());

			String responseFileFullName = deidTempDirectory + File.separator + responseFileName;

			//	Generate the response transaction file name.
			String responseTransactionFileName =
				RESPONSE_TRANSACTION_PREFIX +
				requestFileName.substring (
					REQUEST_PREFIX.length(),
					requestFileName.length());

			String responseTransactionFileFullName = new File (deidTempDirectory, responseTransactionFileName).getAbsolutePath();

			long elapsedTimeInMillis = 0;
			boolean isProcessed = false;
			// elapsedTimeInMillis grows only after a sleep completes, so an interrupted sleep
			// doesn't count toward the limit. With waitInterval 0 the time never grows, and the
			// loop runs until a response appears.
			while (!isProcessed && elapsedTimeInMillis < maxWaitTime)
			{
				try
				{
					Thread.sleep (waitInterval);
					elapsedTimeInMillis += waitInterval;
				}
				catch (InterruptedException x){}

				File[] responses = messageDirectory.listFiles
				(
					new FilenameFilter()
					{
						public boolean accept (File dir, String name)
						{
							return name.startsWith (RESPONSE_TRANSACTION_PREFIX);
						}
					}
				);

				if (responses != null)
				{
					for (int idx=0; idx<responses.length; idx++)
					{
						File responseTransactionFile = responses[idx];

						String candidateResponseFileName = responseTransactionFile.getAbsolutePath();

						logger.debug (
							"Comparing \n" +
							candidateResponseFileName +
							"\nwith\n" +
							responseTransactionFileFullName
						);

						// Compares absolute paths, so a response meant for another caller's UUID
						// is skipped.
						if (candidateResponseFileName.equals (responseTransactionFileFullName))
						{
							logger.debug (
								"Found response for " +
								candidateResponseFileName);
	
							// consumeFileText deletes the response file. The marker is deleted
							// next, so each response is delivered once.
							response = consumeFileText (responseFileFullName);

							responseTransactionFile.delete();

							isProcessed = true;
							break;
						}
					}
				}
			}
		}
		catch (Exception x){x.printStackTrace();}

		return response;
	}

    /**
     * Writes initialText to deidTempDirectory/name.extension, replacing any existing file, and
     * returns its absolute path. The path is set before the write, so it is still returned if
     * writing fails.
     */
    private String generateTemporaryFile
	(
		String name,
		String initialText,
		String extension
	)
    {
        String temporaryFileName = null;

        try
        {
            File    temporaryFile =
				new File (
					deidTempDirectory +
					File.separator +
					name +
					"." +
					extension);

            temporaryFileName = temporaryFile.getAbsolutePath();
            BufferedWriter out = new BufferedWriter (new FileWriter (temporaryFile));
            out.write (initialText);
            out.close();
        }
        catch (Exception x){x.printStackTrace();}

        return temporaryFileName;
    }

	/**
	 * Joins lines with "\n", then deletes the file. On error the failure is printed and the text
	 * read so far is returned.
	 */
	private String consumeFileText (String fileName)
	{
		String response = "";

		try
		{
			File file = new File (fileName);
			BufferedReader in = new BufferedReader (new FileReader (file));

			String line  = null;

			while ((line = in.readLine()) != null)
			{
				response += line + "\n";
			}

			in.close();

			//	Delete the response file.
			file.delete();
		}
		catch (Exception x){x.printStackTrace();}

		return response;
	}

    /**
     * Used for the library search path and the deid.cfg location. Because the loaded flag is
     * static, a change after the first successful load affects only the config path.
     */
    public void setDeidHome (String deidHome)
    {
        this.deidHome = deidHome;
    }

    public void setDeidTempDirectory (String deidTempDirectory)
    {
        this.deidTempDirectory = deidTempDirectory;

        logger.debug (
            "Set deidTempDirectory to " +
            deidTempDirectory);

    }

    public void setMaxWaitTime (long maxWaitTime)
    {
        this.maxWaitTime = maxWaitTime;
    }

    /**
     * Shared by the worker's sleep between scans and by processMessage's poll sleep.
     */
    public void setWaitInterval (long waitInterval)
    {
        this.waitInterval = waitInterval;
    }

	/**
	 * Called from DeIDProvider.preDestroy; it does nothing.
	 */
	public void preDestroy()
	{
	}
}
