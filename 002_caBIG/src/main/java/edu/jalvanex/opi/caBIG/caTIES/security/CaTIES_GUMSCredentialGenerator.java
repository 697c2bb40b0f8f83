package edu.jalvanex.opi.caBIG.caTIES.security;

import gov.nih.nci.cagrid.gums.bean.BasicAuthCredential;
import gov.nih.nci.cagrid.gums.client.GridUserManagementClient;
import gov.nih.nci.cagrid.gums.common.GridUserManagementService;
import gov.nih.nci.cagrid.gums.common.GumsException;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.log4j.Logger;
import org.globus.gsi.GlobusCredential;
import org.globus.util.ConfigUtil;

/**
 * CaTIES_GUMSCredentialGenerator contacts a remote GUMS service to
 * acquire a GlobusCredential for access to grid resources.
 * This requires a valid account on the GUMS server.
 */
public class CaTIES_GUMSCredentialGenerator 
{
	/** The logger for use in this file */
	private static Logger logger = 
		Logger.getLogger(CaTIES_GUMSCredentialGenerator.class);


	public static final String NCI_GUMS_SERVICE_HANDLE = 
		"http://cagrid-registry.nci.nih.gov/ogsa/services/cagrid/gums";

	// service handle of the OSU service
	public static final String OSU_GUMS_SERVICE_HANDLE = 
		"http://dc01.bmi.ohio-state.edu:8080/ogsa/services/cagrid/gums";

	// lifetime in hours of a newly created proxy
	public static final String HOURS = "5000";

    /**
     * The service handle and login of this generator.
     */
    private String gsh;

	// username
	private String username;

	// password
	private String password;

    /**
     * Command line option names
     */
    public static final String SERVICE_OPT="s",     SERVICE_OPT_FULL="service",
                               USERNAME_OPT="u",     USERNAME_OPT_FULL="username",
                               PASSWORD_OPT="p",     PASSWORD_OPT_FULL="password",
                               HELP_OPT="h",         HELP_OPT_FULL="help";


	public CaTIES_GUMSCredentialGenerator()
	{
		// user and password have not been set.
		gsh = NCI_GUMS_SERVICE_HANDLE;
	}

	public CaTIES_GUMSCredentialGenerator( String user, String pwd )
	{
        // Use the default NCI handle
        gsh = NCI_GUMS_SERVICE_HANDLE;

		username = user;
		password = pwd;
	}

	/**
	 * Only the handle is set; without a username and password, getGUMSCredential refuses.
	 */
	public CaTIES_GUMSCredentialGenerator( String sh )
	{
		gsh = sh;
	}

	public CaTIES_GUMSCredentialGenerator( String sh,
										   String user,
										   String pwd )
	{
		gsh = sh;
		username = user;
		password = pwd;
	}

	/**
	 * Obtains a credential from the GUMS server, creating a new
	 * proxy if the server has none for this user.
	 */
	public GlobusCredential getGUMSCredential()
	  throws Exception
	{
		// gums server url
		URL url = null;
		try
		{
			// The handle is parsed before the login check, so a malformed address is reported even
			// when the username or password is empty.
			url = new URL(gsh);
		}
		catch(MalformedURLException x)
		{
			throw new Exception("Incorrect GUMS Address.");
		}

		GlobusCredential proxy = null;

		// Null and empty strings are both rejected before any network call is made.
		if(username!=null && !username.equals("") && password!=null && !password.equals(""))
		{
			// Check with GUMS server
			try
			{
				logger.debug(
					new StringBuffer("Contacting GUMS server at : ").
						append(gsh).toString());
				// An existing server-side proxy is reused. A new one with a lifetime of HOURS
				// (5000 hours) is requested only when the lookup returns null, which getGridProxy
				// also returns on lookup or file errors.
				proxy = getGridProxy(url,username,password);
				if(proxy==null)
				{
					proxy = gridProxyInit(url,username,password,HOURS);
				}
			}
			catch(Exception x)
			{
				throw x;
			}

			if(proxy==null)
			{
				String msg =
					"Username or password is incorrect.";

				throw new Exception(msg);
			}
		}
		else
		{
			String msg =
				"Username or password field is empty.";

			Exception e = new Exception(msg);
			throw e;
		}

		return proxy;
	}


    /**
     * Initializes a proxy from the GUMS server
     * @param service The URL representation of the service handle
     * @param username The username to contact this server
     * @param password The password to verify this user
     * @param hours the lifetime of the proxy in hours
     * @return GlobusCredential the proxy created
     */
    public static GlobusCredential gridProxyInit(URL service,
                                                    String username,
                                                    String password,
                                                    String hours) throws Exception
    {
        GlobusCredential proxy = null;

		// Any IOException, wherever it is raised, becomes "Could not save proxy." Every other
		// exception becomes a connection error. The original cause is not kept in either case.
		try
        {
            BasicAuthCredential auth = new BasicAuthCredential();
            auth.setUsername(username);
            auth.setPassword(password);
            GridUserManagementService client = new GridUserManagementClient(service,auth);
            // The lifetime string is parsed here, so a non-numeric value is reported as "Could not
            // connect to GUMS server". A null proxy fails at save and is reported the same way.
            proxy = client.createProxy(Integer.valueOf(hours));

            // Both methods write to the same discovered proxy location, replacing any file already
            // there.
            FileOutputStream fos = new FileOutputStream(ConfigUtil.discoverProxyLocation());
            try {
                proxy.save(fos);
            } finally {
                fos.close();
            }

            logger.debug(
				new StringBuffer(
					"The following proxy was obtained and written to ").
					append(ConfigUtil.discoverProxyLocation()).toString());

            logger.debug(proxy);

        } catch(IOException e){
            System.err.println("Error writing proxy to local file");
			Exception out = new Exception("Could not save proxy.");
			throw out;
        } catch (Exception e) {
            System.err.println("Error communicating with GUMS server. Please contact your GUMS administrator.");
            Exception out = new Exception("Could not connect to GUMS server");
			throw out;
        }
        return proxy;
    }

    public static GlobusCredential getGridProxy(URL service,
                                                String username,
                                                String password)
    {
        GlobusCredential proxy = null;

		// File, GUMS and I/O failures yield null instead of an exception, and the caller reads
		// null as "no proxy yet". Runtime exceptions are not caught and propagate.
		try {
			BasicAuthCredential auth = new BasicAuthCredential();
			auth.setUsername(username);
			auth.setPassword(password);

			GridUserManagementService client =
					new GridUserManagementClient(service,auth);
			proxy = client.getProxy();

			FileOutputStream fos =
				new FileOutputStream(ConfigUtil.discoverProxyLocation());

			try {
				proxy.save(fos);
			} finally {
				fos.close();
			}

			logger.debug(
				new StringBuffer(
					"The following proxy was obtained and written to ").
						append(ConfigUtil.discoverProxyLocation()).
						toString());

			logger.debug(proxy);

        } catch (FileNotFoundException e) {
			e.printStackTrace();
			proxy = null;
        } catch (GumsException e) {
			e.printStackTrace();
			proxy = null;
        } catch (IOException e) {
			e.printStackTrace();
			proxy = null;
        }

        return proxy;
    }

	public static void main(String [] args)
	{
		try
		{

			String OSUServiceHandle =
				"http://dc01.bmi.ohio-state.edu:8080/ogsa/services/cagrid/gums";

			CaTIES_GUMSCredentialGenerator gc =
				new CaTIES_GUMSCredentialGenerator(OSUServiceHandle,"griduser","PASSWORD_PLACEHOLDER");

			GlobusCredential cred = gc.getGUMSCredential();

			logger.debug(cred.getSubject());

			if(cred!=null)
			{
				logger.debug("Success!");
			}
			else
			{
				logger.debug("Failed to get Credential!");
			}
		}
		catch(Exception x)
		{
			x.printStackTrace();
		}
	}

}
