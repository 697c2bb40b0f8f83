package edu.jalvanex.opi.caBIG.caTIES.security;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * CaTIES_CredentialServlet manages the grid credentials for use in secure activities.
 * These credentials are based on an X.509 certificate generated when the servlet
 * is initialized.
 */
public class CaTIES_CredentialServlet extends HttpServlet
{
	/* The logger for this class. */
	private static Logger logger = 
		Logger.getLogger(CaTIES_CredentialServlet.class);

	/** Content type to describe the document returned */
	private static final String CONTENT_TYPE = "text/html";

	/* The thread running the certificate generator. */
	private Thread credentialThread = null; 	
		
	/**
	 * Generation runs on its own thread, so init returns before any certificate exists. Failures
	 * here are only logged at debug level, so the container still treats the servlet as
	 * initialized.
	 */
	public void init() throws ServletException
	{
		try{
			// Call Credential generation routine
			logger.debug(
				"CaTIES_CredentialServlet initializing" );

			// Start the certificate generation thread
			credentialThread = 
				new Thread( new CaTIES_CertificateGenerator() );

			credentialThread.start();
			
			logger.debug(
				"CaTIES_CredentialServlet started.");
		}
		catch(Exception x)
		{
			logger.debug(
				"Failed initializing servlet parameters.");
		}
	}

	protected void registerGDSFs()
	{
	}
	
	public void doGet(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException
	{
	} 

	public void doPost(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException
	{
	}

    /** 
     * Overridden servlet destroy method; stops the credential thread.
     * */ 
    public void destroy() 
    {
		logger.debug("Destroying the credentials servlet.");
		try
		{
			// If init failed before the thread was assigned, the null reference throws here and is
			// caught below. Otherwise the thread is interrupted so it can finish cleanly.
			credentialThread.interrupt();		
		}		
		catch(Exception x)
		{
			x.printStackTrace();
		}

    }
}
